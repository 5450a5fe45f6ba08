/*
 * Parses a JSON result into three lists: barcode corner locations, decoded barcodes and timing
 * entries. Each element is handed to BarcodeLocation.parseJson, QRBarResult.parseJson or
 * PerfData.parseJson. Callers check foundBarcode or foundLocation, then take the first entry
 * through getBarcodeData or getLocation, which return null when the list is empty. The lists are
 * only ever appended to and never cleared, so parsing a second string into the same object adds to
 * the earlier results.
 */
package com.talbemex.dms.qrcode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeQRBarData {
    private static final String TAG_Success = "success";
    private static final String TAG_Locations = "locations";
    private static final String TAG_Barcodes = "barcodes";
    private static final String TAG_Perfdata = "perfdata";

    private static final String TAG_Operation = "operation";
    private static final String TAG_Time = "time";

    List<QRBarResult> mBarcodes = new ArrayList<>();

    List<BarcodeLocation> mLocations = new ArrayList<>();

    List<PerfData> mPerfData = new ArrayList<>();

    /**
     * Any parse failure is printed and ignored here. To see the boolean result, use the
     * no-argument constructor and call parseJson directly.
     */
    public NativeQRBarData( String jsonString ) {
        parseJson( jsonString );
    }

    public NativeQRBarData(){}

    public boolean parseJson( final String jsonString ) {
        boolean ret = false;
        try {
            JSONObject jObject = new JSONObject( jsonString );

            // All three keys are fetched before any list is touched, so a missing key throws and
            // leaves the object unchanged.
            JSONArray locs = jObject.getJSONArray( TAG_Locations );
            JSONArray barcodes = jObject.getJSONArray( TAG_Barcodes );
            JSONArray perf = jObject.getJSONArray( TAG_Perfdata );

            if ( locs != null ) {
                for ( int i = 0; i < locs.length(); i++ ) {
                    JSONObject locBarcode = locs.getJSONObject(i);
                    BarcodeLocation barcodeLocation = BarcodeLocation.parseJson(locBarcode);
                    // An element that fails to parse comes back as null and is skipped, so one bad
                    // element does not stop the rest of the parse.
                    if(barcodeLocation != null) {
                        mLocations.add(barcodeLocation);
                    }
                }
            }

            if ( barcodes != null ) {
                for ( int i = 0; i < barcodes.length(); i++ ) {
                    JSONObject barcodeObj = barcodes.getJSONObject( i );
                    QRBarResult barResult = QRBarResult.parseJson( barcodeObj);
                    if(barResult != null){
                        mBarcodes.add( barResult);
                    }
                }
            }

            if ( perf != null ) {
                for ( int i = 0; i < perf.length(); i++ ) {
                    PerfData perfData = new PerfData();
                    // Entries whose fields fail to parse are dropped. An element that is not an
                    // object instead throws from getJSONObject, which ends the parse with false
                    // but keeps the entries already added.
                    if ( perfData.parseJson( perf.getJSONObject( i ) ) ) mPerfData.add( perfData );
                }
            }

            ret = true;
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing NativeQRBarData,
     * which parseJson provides.
     */
    public class PerfData {
        public boolean mSuccess;
        public int mTime;
        public int mOperation;

        public boolean parseJson( JSONObject jObject ) {
            boolean ret = false;
            try {
                mOperation = jObject.getInt( TAG_Operation );
                mTime = jObject.getInt( TAG_Time );
                // Any nonzero integer counts as success.
                mSuccess = jObject.getInt( TAG_Success ) != 0;
                ret = true;
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    public boolean foundBarcode() {
        return ( mBarcodes.size() != 0 );
    }

    public QRBarResult getBarcodeData() {
        if ( !foundBarcode() ) return null;
        return mBarcodes.get( 0 );
    }

    public boolean foundLocation() {
        return ( mLocations.size() != 0 );
    }

    public BarcodeLocation getLocation() {
        if ( !foundLocation() ) return null;
        return mLocations.get( 0 );
    }

    public List<PerfData> getPerfData() {
        return mPerfData;
    }

}
