/*
 * Represents one decoded barcode: its text, its zxing BarcodeFormat and the name of the decoder
 * that read it. parseJson builds it from a JSON object whose code field holds hex-encoded UTF-8
 * and whose type field is mapped onto BarcodeFormat. It returns null if a key is missing.
 */
package com.talbemex.dms.qrcode;

import com.google.zxing.BarcodeFormat;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class QRBarResult {
    private String mCode;
    private String mReader;
    private BarcodeFormat mFormat;
    private static final String TAG_Code = "code";
    private static final String TAG_Type = "type";
    private static final String TAG_Decoder = "decoder";

    /**
     * Leaves the reader null, and an unknown format code leaves the format null as well.
     */
    public QRBarResult(final int barFormat, String data) {
        mCode = data;
        mFormat = toBarcodeFormat(barFormat);
    }

    public QRBarResult(final int barFormat, String data, String reader) {
        mCode = data;
        mFormat = toBarcodeFormat(barFormat);
        mReader = reader;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mFormat;
    }
    public String getReader(){ return mReader;}
    /**
     * Reads two hex digits per byte and decodes the bytes as UTF-8. For example, "4142" gives
     * bytes 0x41 and 0x42 and the text "AB". The input must have an even length.
     */
    private static String unHex(String arg) {
        int length = arg.length();
        byte[] bytes = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            int high = Character.digit(arg.charAt(i), 16) << 4;
            int low = Character.digit(arg.charAt(i + 1), 16);
            bytes[i / 2] = (byte) (high + low);
        }
        String result = "";
        try {
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch does not run.
            e.printStackTrace();
        }
        return result;
    }

    public String getCode() {
        return mCode;
    }


    // Native type codes are the BarcodeFormat ordinal plus one
    private BarcodeFormat toBarcodeFormat(final int code){
        BarcodeFormat type = null;
        for(BarcodeFormat b: BarcodeFormat.values()){
            // For example, code 1 selects the first constant in values(), while 0 or any code past
            // the last constant yields null.
            if(b.ordinal() + 1 == code){
                type = b;
                break;
            }
        }
        return type;
    }

    public static QRBarResult parseJson( JSONObject jObject ) {
        QRBarResult result = null;
        try {
            String hexCode = jObject.getString( TAG_Code );
            String code = unHex( hexCode );
            String decoder = jObject.getString( TAG_Decoder);
            int type = jObject.getInt( TAG_Type );


            result = new QRBarResult(type, code, decoder);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return result;
    }
}
