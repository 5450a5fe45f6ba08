/*
 * Holds the four corner points of a detected barcode and returns a corner by quadrant, either
 * directly or rotated clockwise by an offset. Corners come from the package-private constructor or
 * from parseJson, which reads them from a JSON object and returns null when the data is malformed.
 */
package com.talbemex.dms.qrcode;

import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeLocation {
    /**
     * Indexed 0 to 3 in the clockwise order set by the constructor, and getPointIndex must stay in
     * step with that order.
     */
    private Point[] mPoints = new Point[4];

    private static final String TAG_Points = "points";

    public enum Quadrant{
        TopLeft,
        TopRight,
        BottomRight,
        BottomLeft
    }

    // Points are stored clockwise: top-left, top-right, bottom-right, bottom-left
    BarcodeLocation ( int tlx, int tly, int trx, int try_, int blx, int bly, int brx, int bry ) {
        mPoints[0] = new Point( tlx, tly );
        mPoints[1] = new Point( trx, try_ );
        mPoints[2] = new Point( brx, bry );
        mPoints[3] = new Point( blx, bly );
    }

    /**
     * TopLeft falls to the default branch and maps to 0.
     */
    private int getPointIndex(Quadrant quadrant){
        int index = 0;
        switch(quadrant){
            case TopRight:
                index = 1;
                break;
            case BottomRight:
                index = 2;
                break;
            case BottomLeft:
                index = 3;
                break;
            default:
                break;
        }
        return index;
    }

    public Point getPoint(Quadrant quadrant){
        return mPoints[getPointIndex(quadrant)];
    }

    public Point getPointWithOffset(Quadrant quadrant, int offset){
        int index = getPointIndex(quadrant);
        // Wraps around the clockwise order. For example, BottomLeft (3) with offset 2 gives (3 +
        // 2) % 4 = 1, the top-right point. The index plus the offset must not be negative.
        index = (index + offset) % 4;
        return mPoints[index];
    }

    static public BarcodeLocation parseJson( JSONObject jObject ) {
        BarcodeLocation location = null;
        try {
            int[] points = new int[8];
            JSONArray jPoints = jObject.getJSONArray( TAG_Points );
            for ( int i = 0; i < 4; i++ ) {
                JSONArray loc = jPoints.getJSONArray( i );
                points[i * 2] = loc.getInt( 0 );
                points[i * 2 + 1] = loc.getInt( 1 );
            }
            // Pairs are passed on in array order, so the third pair fills the bottom-left
            // arguments and the fourth pair fills the bottom-right ones.
            location = new BarcodeLocation( points[0], points[1], points[2], points[3], points[4], points[5], points[6], points[7] );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return location;
    }
}
