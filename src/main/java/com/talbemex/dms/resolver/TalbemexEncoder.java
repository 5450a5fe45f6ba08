/*
 * Computes a keyed HMAC of a string with SHA-256, or with SHA-512 when asked, and returns it
 * Base64-encoded on a single line.
 */
package com.talbemex.dms.resolver;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class TalbemexEncoder{

    public enum ALGORITHM_TYPE {
        SHA256,
        SHA512
    }


    protected static String encodeString( String string, String secret, ALGORITHM_TYPE algorithmType ) {
        String digest = "";
        String algorithm = "HMACSHA256";
        if ( algorithmType == ALGORITHM_TYPE.SHA512 ) algorithm = "HMACSHA512";
        try {
            // Both the key and the message bytes use the platform default charset, so non-ASCII
            // input depends on that charset.
            SecretKeySpec signingKey = new SecretKeySpec( secret.getBytes(), algorithm );
            Mac mac = Mac.getInstance( algorithm );
            mac.init( signingKey );
            byte[] rawHmac = mac.doFinal( string.getBytes() );
            digest = Base64.encodeToString( rawHmac, Base64.NO_WRAP  );
        } catch ( NoSuchAlgorithmException e ) {
            // On either failure, the empty string is returned in place of a digest.
            e.printStackTrace();
        } catch ( InvalidKeyException e ) {
            e.printStackTrace();
        }
        return digest;
    }
}
