/*
 * Stand-in for the GameComb billing server (management.paysvc.example), which no machine here
 * has. It listens on 127.0.0.1 (an ephemeral port) and speaks BaseRequest's protocol: the body of
 * each POST is Base64(AES(JSON)) with CryptoUtil's key, and so is the answer; code 0 is ok.
 * Point the SDK at it with the http.proxyHost / http.proxyPort system properties, which
 * NetworkHelper's proxy code reads (android.net.Proxy) on a non-Wi-Fi network.
 *   /singleGame_updatePayInfo.do   answers with no override data: the bundled config applies.
 *   /json_order.do                 creates an order: bwOrderId and result.productId.
 *   /singleGame_queryPayResult.do  unpaid (code 34) unless a test has called setPaidForTest(true).
 *   /singleGame_uploadPayResult.do stores what it gets.
 */
package example.paysvc;

import com.bw.gamecomb.lite.util.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BillingServer {
    public static final int CODE_UNPAID = 34;

    private final HttpServer server;
    private final AtomicInteger lastOrder = new AtomicInteger();
    /** Every request received: {path, decoded JSON}. */
    private final List<String[]> received = new CopyOnWriteArrayList<String[]>();
    private volatile boolean paid = false;

    public BillingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Only a test's own call makes the payment query answer paid. */
    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    /** The JSON requests received on a path, oldest first. */
    public List<JSONObject> requests(String path) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String[] request : received) {
            if (request[0].equals(path)) {
                list.add(new JSONObject(request[1]));
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            byte[] plain = CryptoUtil.fromBase64(body, 0, body.length);
            plain = CryptoUtil.decryptAes(plain, 0, plain.length);
            JSONObject request = new JSONObject(new String(plain, "UTF-8"));
            received.add(new String[] {path, request.toString()});
            answer.put("code", 0).put("msg", "ok");
            if (path.equals("/json_order.do")) {
                answer.put("bwOrderId", "BW" + lastOrder.incrementAndGet());
                answer.put("result", new JSONObject().put("productId", request.optString("product")));
            } else if (path.equals("/singleGame_queryPayResult.do")) {
                if (!paid) {
                    answer.put("code", CODE_UNPAID).put("msg", "unpaid");
                }
            } else if (!path.equals("/singleGame_updatePayInfo.do")
                    && !path.equals("/singleGame_uploadPayResult.do")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] out = answer.toString().getBytes("UTF-8");
            out = CryptoUtil.encryptAes(out, 0, out.length);
            out = CryptoUtil.toBase64(out, 0, out.length);
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
