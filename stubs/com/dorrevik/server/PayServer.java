/*
 * Stand-in for the channel pay SDK's server: a small HTTP server on 127.0.0.1 (ephemeral port) for
 * the seven pay/*.do paths the pay processor asks (GET, query channelId, dcnPayCode, transNo). Each
 * answers JSON {code, info, seqId} built from the order it is asked for: 4001 when the order lacks
 * its transNo or dcnPayCode, else 2000 with the order data for the payment app. An Alipay agreement
 * payment answers 4112 until an agreement was signed (alipayagreementsign.do), then 3059 (not paid)
 * unless a test's own call made the server answer paid (2000). Point the processor at it with the
 * setting PayApi.SERVER_SETTING = url().
 */
package com.dorrevik.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayServer implements HttpHandler {
    private final HttpServer m_server;
    private boolean m_signed = false;
    private boolean m_paid = false;
    private int m_seq = 0;

    public PayServer() throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/pay/", this);
        m_server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public void stop() {
        m_server.stop(0);
    }

    /** Only a test's own call makes the server answer an agreement payment paid. */
    public synchronized void setPaidForTest(boolean paid) {
        m_paid = paid;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = answer(path.substring("/pay/".length()), query.get("channelId"),
                query.get("dcnPayCode"), query.get("transNo"));
        byte[] body = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Map<String, Object> answer(String name, String channelId, String payCode, String transNo) {
        if (!name.matches("(smsclient|alipayclient|alipayagreementsign|alipayagreement|upmpclient|nfcclient|wxqtclient)\\.do")) {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (isEmpty(transNo) || isEmpty(payCode)) {
            answer.put("code", 4001);
            answer.put("info", "order incomplete");
            return answer;
        }
        int code = 2000;
        String info;
        if (name.equals("smsclient.do")) {
            info = "DCN" + payCode + "#" + transNo;
        } else if (name.equals("alipayclient.do")) {
            info = "partner=\"" + channelId + "\"&out_trade_no=\"" + transNo + "\"&subject=\"" + payCode + "\"&sign=\""
                    + sign(channelId, transNo, payCode) + "\"";
        } else if (name.equals("alipayagreementsign.do")) {
            m_signed = true;
            info = encode(url() + "pay/agreement?transNo=" + transNo);
            answer.put("seqId", "SEQ" + (++m_seq));
        } else if (name.equals("alipayagreement.do")) {
            code = !m_signed ? 4112 : m_paid ? 2000 : 3059;
            info = transNo;
        } else if (name.equals("upmpclient.do")) {
            info = "TN" + transNo;
        } else if (name.equals("nfcclient.do")) {
            Map<String, String> request = new LinkedHashMap<String, String>();
            request.put("orderNo", transNo);
            request.put("payCode", payCode);
            request.put("sign", sign(channelId, transNo, payCode));
            info = encode(new Gson().toJson(request));
        } else {
            info = "consumerId=" + channelId + "&mhtOrderName=" + payCode + "&mhtOrderAmt=100&mhtOrderDetail=" + payCode
                    + "&notifyUrl=" + url() + "pay/notify.do&superid=" + channelId + "&mhtOrderNo=" + transNo
                    + "&payChannelType=13&sign=" + sign(channelId, transNo, payCode);
        }
        answer.put("code", code);
        answer.put("info", info);
        return answer;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String... fields) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest(String.join("&", fields).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
