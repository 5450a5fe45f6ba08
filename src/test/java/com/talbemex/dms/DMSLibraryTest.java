/*
 * Unit tests for the DMS library's pure-data parts. They cover the camera knowledge-base JSON
 * parser, the HMAC signature the resolver puts on its HTTP POST, the JSON result of the native
 * barcode reader, and the numeric version comparison. Each test builds its objects from literal
 * input and checks the parsed or computed values, so no test depends on another.
 */
package com.talbemex.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.talbemex.dms.camerasettings.CameraSettingsKB;
import com.talbemex.dms.camerasettings.DMSKBParser;
import com.talbemex.dms.camerasettings.Rules;
import com.talbemex.dms.qrcode.BarcodeLocation;
import com.talbemex.dms.qrcode.NativeQRBarData;
import com.talbemex.dms.qrcode.QRBarResult;
import com.talbemex.dms.resolver.TalbemexServerUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMSLibraryTest {

    @Test
    public void cameraKbJsonIsParsedIntoRules() throws Exception {
        // The second rule has only a name. It shows that optional sections come back as null
        // rather than as empty objects.
        CameraSettingsKB kb = new DMSKBParser().initWithJson("{\"kbVersion\":\"1.15\",\"rules\":["
                + "{\"ruleName\":\"S6\",\"modelName\":{\"contains\":[\"SM-G920\",\"SM-G925\"]},"
                + "\"actions\":[{\"action\":\"deviceResolution\",\"parameters\":{\"width\":\"1920\",\"height\":\"1080\"}}]},"
                + "{\"ruleName\":\"Default\"}]}");
        assertEquals("1.15", kb.getKbVersion());
        Rules s6 = kb.getRules().get(0);
        assertEquals("S6", s6.getRuleName());
        // The contains list keeps its JSON order, so index 1 is the second model.
        assertEquals("SM-G925", s6.getModelName().getContains().get(1));
        assertEquals("1920", s6.getActions().get(0).getParameters().getWidth());
        Rules fallback = kb.getRules().get(1);
        assertNull(fallback.getModelName());
        assertNull(fallback.getActions());
        // An empty rules array gives null from getRules, not an empty list.
        assertNull(new DMSKBParser().initWithJson("{\"rules\":[]}").getRules());
        try {
            // A rules entry that is a string rather than an object makes the parser throw
            // JSONException. The test fails if parsing returns normally.
            new DMSKBParser().initWithJson("{\"rules\":[\"not a rule\"]}");
            throw new AssertionError("a rule that is not an object must be refused");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void resolverRequestIsSignedWithHmacOfItsHeaders() throws Exception {
        String content = "{\"payload\":\"POP42\"}";
        HttpPost post = new TalbemexServerUtils("key-id", "secret").buildHttpPost(
                new HttpPost("http://127.0.0.1/resolve"), "/v1/resolve", content);
        // The Date header is taken from the clock while the request is built. The test reads it
        // back to rebuild the signed text.
        String date = post.getFirstHeader("Date").getValue();
        assertTrue(date.endsWith(" GMT"));
        // The signed text is five lines: the method, the Date, the content type, the body's UTF-8
        // byte length, and the resource path. Here the body length is 19 bytes.
        String signed = "POST\n" + date + "\napplication/json; charset=utf-8\n"
                + content.getBytes(StandardCharsets.UTF_8).length + "\n/v1/resolve";
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA512"));
        // The expected Authorization value is the key id, a colon, and the Base64 of the
        // HMAC-SHA512 of that text keyed with the secret.
        String expected = "key-id:" + Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes()));
        assertEquals(expected, post.getFirstHeader("Authorization").getValue());
    }

    @Test
    public void barcodeResultsAreParsed() {
        // The points give the corners in order. The bottom-right corner is therefore at x 30, and
        // the bottom-left corner at y 40.
        NativeQRBarData data = new NativeQRBarData("{\"locations\":[{\"points\":[[1,2],[30,2],[1,40],[30,40]]}],"
                + "\"barcodes\":[{\"code\":\"48c3a9\",\"type\":12,\"decoder\":\"qr\"}],"
                + "\"perfdata\":[{\"operation\":1,\"time\":7,\"success\":1}]}");
        QRBarResult result = data.getBarcodeData();
        // getCode turns the hex code field into text. The expected value is the two-character
        // string whose second character needs two UTF-8 bytes, which is why containsMultiByte is
        // true for it below.
        assertEquals("H\u00e9", result.getCode());
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        assertEquals("qr", result.getReader());
        assertEquals(30, data.getLocation().getPoint(BarcodeLocation.Quadrant.BottomRight).x);
        assertEquals(40, data.getLocation().getPoint(BarcodeLocation.Quadrant.BottomLeft).y);
        // A perfdata success of 1 reads as true.
        assertTrue(data.getPerfData().get(0).mSuccess);
        assertTrue(new DMSQRCodeResult(result.getCode()).containsMultiByte());
        assertFalse(new DMSQRCodeResult("plain").containsMultiByte());

        NativeQRBarData incomplete = new NativeQRBarData();
        // With no locations and no barcodes, parseJson reports failure and foundBarcode stays
        // false.
        assertFalse(incomplete.parseJson("{\"locations\":[],\"barcodes\":[]}"));
        assertFalse(incomplete.foundBarcode());
    }

    @Test
    public void versionsCompareByNumericParts() {
        // Parts compare as numbers, not as text: 10 is greater than 9, so 1.10 ranks above 1.9.
        assertTrue(new DMSVersionCompare("1.10").compareTo(new DMSVersionCompare("1.9")) > 0);
        // Missing parts count as zero, and equals agrees with compareTo here.
        assertEquals(new DMSVersionCompare("1.2"), new DMSVersionCompare("1.2.0"));
        assertTrue(new DMSVersionCompare("1.2").compareTo(new DMSVersionCompare("1.2.1")) < 0);
        // A version with an empty part ranks below even the lower well-formed 0.1.
        assertTrue(new DMSVersionCompare("1..2").compareTo(new DMSVersionCompare("0.1")) < 0);
        // A null version and a non-numeric one compare equal.
        assertEquals(0, new DMSVersionCompare(null).compareTo(new DMSVersionCompare("x")));
    }
}
