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
     * This form leaves the reader null.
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
     * Input must be pairs of hex digits, and an odd length reads past the end and throws. Example:
     * "4869" gives bytes 0x48 0x69, which decode as UTF-8 to "Hi".
     */
    private static String unHex(String arg) {
        int sl = arg.length();
        byte[] bos = new byte[sl / 2];

        for (int i = 0; i < sl; i += 2) {
            int c1 = Character.digit(arg.charAt(i), 16) << 4;
            int c2 = Character.digit(arg.charAt(i + 1), 16);
            bos[i / 2] = (byte) (c1 + c2);
        }
        String result = "";
        try {
            result = new String(bos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getCode() {
        return mCode;
    }


    // Native type codes are the BarcodeFormat ordinal plus one
    private BarcodeFormat toBarcodeFormat(final int code){
        // Codes with no matching constant, such as 0, leave the format null.
        int id = code;
        BarcodeFormat type = null;
        for(BarcodeFormat b: BarcodeFormat.values()){
            if(b.ordinal() + 1 == id){
                type = b;
                break;
            }
        }
        return type;
    }

    /**
     * Returns null if code, decoder or type is missing or of the wrong kind. The code field holds
     * hex-encoded UTF-8 text.
     */
    public static QRBarResult parseJson( JSONObject jObject ) {
        QRBarResult result = null;
        try {
            String initcode = jObject.getString( TAG_Code );
            String code = unHex( initcode );
            String decoder = jObject.getString( TAG_Decoder);
            int mType = jObject.getInt( TAG_Type );


            result = new QRBarResult(mType, code, decoder);
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return result;
    }
}
