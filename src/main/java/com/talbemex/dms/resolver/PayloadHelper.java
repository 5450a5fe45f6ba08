package com.talbemex.dms.resolver;

/**
 * Provides helper methods to make working with payloads easier.
 */
final class PayloadHelper {
	// helper functions for dealing with 32bit-payloads

	// Method Summary
	//
	// static long make32bitPayload(int geoID, int payloadID)
	// builds a 32-bit payload from geo area and the payload id.

	//
	// static int getGeoID(long payload)
	// gets the geo area from a 32-bit payload

	//
	// static int getPayloadID(long payload)
	// gets the payload ID from a 32-bit payload

	/**
	 * Mask for the 27-bit payload id
	 */
	private static final long maskInt27Bit = 0x07FFFFFFL;
	/**
	 * Mask for the 5-bit geo area
	 */
	private static final long maskint5Bit = 0x1FL;

	/**
	 * make32bitPayload - builds a 32-bit payload from a geo area as well as the
	 * payload id
	 * 
	 * @param geoID
	 *            int - value in the 0 to 31 range
	 * @param payloadID
	 *            int - value in the 0 to 134217727 range
	 * @return long
	 */
	static long make32bitPayload(int geoID, int payloadID) {
		// Bits outside each range are dropped, not rejected. The masks are long, so the shift
		// happens in long and geoID 31 stays positive. Example: geoID 3 and payloadID 5 give (3 <<
		// 27) | 5 = 402653189.
		return 0 | (((geoID & maskint5Bit) << 27) | (payloadID & maskInt27Bit));
	}

	/**
	 * getGeoID - gets the geo area encoded in a 32-bit payload
	 * 
	 * @param payload
	 *            long - 32-bit payload
	 * @return int - geo area encoded in the 32-bit payload
	 */
	static int getGeoID(long payload) {
		// Bits above bit 31 are ignored.
		return (int) ((payload >> 27) & maskint5Bit);
	}

	/**
	 * getPayloadID - gets the payload id encoded in a 32-bit payload
	 * 
	 * @param payload
	 *            long - 32-bit payload
	 * @return int - payload id encoded in the 32-bit payload
	 */
	static int getPayloadID(long payload) {
		return (int) (payload & maskInt27Bit);
	}

}
