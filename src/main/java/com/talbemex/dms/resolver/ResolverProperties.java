package com.talbemex.dms.resolver;

/**
 * Utility class to contain properties of the resolver
 */
class ResolverProperties {
	
	/**
	 * Major version of the resolver
	 */
	public static int MAJOR_VERSION = 1;
	/**
	 * Minor version of the resolver
	 */
	public static int MINOR_VERSION = 1;

}
