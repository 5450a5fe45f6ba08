/*
 * Base for request objects that talk to the pay server. A subclass fills a model request and calls
 * post, which turns it into JSON, AES-encrypts and Base64-encodes it, and sends it by HTTP POST.
 * It then decodes, decrypts and parses the reply into the given response class. post resets code
 * and msg and fills them from the reply, so getCode and getMsg describe only the latest call on
 * that object. The host is debugUrl when SdkConfig2 debug is on, otherwise the urls entry picked
 * by SdkConfig2 status.
 */
package com.bw.gamecomb.lite.request;

import com.bw.gamecomb.lite.SdkConfig2;
import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;
import com.bw.gamecomb.lite.util.CryptoUtil;
import com.bw.gamecomb.lite.util.JsonUtil;
import com.bw.gamecomb.lite.util.Logger;
import com.bw.gamecomb.lite.util.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * 数据请求基类
 */
public abstract class BaseRequest {

    /**
     * Indexed by SdkConfig2 status; buildUrl falls back to entry 0 when status is at or past the
     * array length.
     */
    private static final String[] urls = {"http://management.paysvc.example","http://en.management.paysvc.example","http://us.management.paysvc.example","http://tw.management.paysvc.example",};

    /**
     * Public and non-final, so other code can reassign it; it replaces urls whenever debug is on.
     */
    public static String debugUrl = "http://203.0.113.155:80";

    /**
     * Stays -1 after a failed post; otherwise it holds the code from the parsed response.
     */
    protected int code;// 返回码
    protected String msg;//返回描述信息

    private String buildUrl(String path){
    	int status = SdkConfig2.getInstance().getStatus();
    	// Only the upper bound is checked, e.g. status 7 with four entries becomes 0.
    	if(status >= urls.length ){
    		status = 0;
    	}
        String url = SdkConfig2.getInstance().isDebug() ? debugUrl + path : urls[status] + path;
        return url;
    }

    /**
     * 加密
     *
     * @param plainData
     * @return
     * @throws GeneralSecurityException
     */
    static byte[] encrypt(byte[] plainData) throws GeneralSecurityException {
        // Encrypts first and then Base64-encodes, so the body sent is text; decrypt undoes the
        // same two steps in reverse order.
        byte[] encrypted_data = CryptoUtil.encryptAes(plainData, 0, plainData.length);
        return CryptoUtil.toBase64(encrypted_data, 0, encrypted_data.length);
    }

    /**
     * 解密
     *
     * @param encryptedData
     * @return
     * @throws GeneralSecurityException
     */
    static byte[] decrypt(byte[] encryptedData) throws GeneralSecurityException {
        byte[] binData = CryptoUtil.fromBase64(encryptedData, 0, encryptedData.length);
        return CryptoUtil.decryptAes(binData, 0, binData.length);
    }

    /**
     * 返回错误代码.
     *
     * @return
     */
    protected int getCode() {
        return code;
    }

    /**
     * 返回错误描述，在调用post()之后来调用
     * @return
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 网络通信辅助方法
     *
     * @param path
     * @param req
     * @param instanceType
     * @return
     */
    protected CommnResp post(final String path, final CommnReq req, final Class instanceType) {
        CommnResp resp = null;
        // Reset before each call, so a failure at any step below leaves code -1 and an empty msg.
        code = -1;
        msg = "";
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            // 1.序列化为JSON,
            String s = JsonUtil.toJson(req);
            Logger.info("[REQUEST-->]" + s);
            // 3.加密
            byte[] encryptedData = encrypt(s.getBytes("UTF-8"));
            // 4.调用通讯方法
            Map<String, String> requestProperty = new Hashtable<String, String>();
            // Accept-Language is built as language-country from the device locale, e.g. "zh-CN".
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            String language = lang + "-" + country;
            Logger.debug("Accept-Language:"+language);
            requestProperty.put("Accept-Language", language);
            requestProperty.put("Content-Type", "application/octet-stream");
            int statusCode = NetworkHelper.httpPost(buildUrl(path), requestProperty,
                    encryptedData, byteOut);
            Logger.info("[resp-->]status = " + statusCode);
            // Any HTTP status other than 200 returns null with code still -1, and the reply body
            // is not read.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 5.解密
                byte[] jsonData = decrypt(byteOut.toByteArray());
                // 6.反序列化
                s = new String(jsonData, "UTF-8");
                Logger.info("[RESPONSE-->]" + s);
                // instanceType must be a CommnResp subtype, or the cast throws and the catch below
                // takes over.
                resp = (CommnResp) JsonUtil.fromJson(s, instanceType);
                code = resp.getCode();
                msg = resp.getMsg();
            } else {
                resp = null;
            }
            byteOut.close();
        } catch (Exception e) {
            // Exceptions are swallowed and printed only when debug logging is on. resp is then
            // returned as it stood, null unless parsing had already finished.
            if (Logger.debugEnabled) {
                e.printStackTrace();
            }
        }
        return resp;
    }

}
