/*
 * Blocking HTTP helper built on Apache DefaultHttpClient, plus connectivity state kept in static
 * fields. initConnectivityOnce stores a weak context and records the active network type, and must
 * run before any request because checkConnectivity dereferences contextRef. Each request rechecks
 * connectivity through setProxy, which refreshes that type and adds the system proxy off Wi-Fi.
 * doHttpRequest copies the response bytes into the caller's stream and returns the HTTP status, or
 * -1 on failure.
 */
package com.bw.gamecomb.lite.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkHelper {

	static ConnectionChangeReceiver conChangeReceiver;
	/**
	 * Last observed active network: its extra info here and its ConnectivityManager type below, or
	 * null and -1 when none is active; refreshed by each checkConnectivity call and shared by
	 * every caller.
	 */
	static String apn = null;
	static int type;
	/**
	 * Weak, so it does not keep the context alive; once collected, checkConnectivity reports
	 * connected without querying.
	 */
	static WeakReference<Context> contextRef;

	static boolean checkConnectivity() {
		Context c = contextRef.get();
		if (c == null) {

			// Without a context, connectivity is assumed so requests still go ahead, and type
			// keeps its previous value.
			return true;
		}

		boolean result = false;
		ConnectivityManager mgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info == null) {
			type = -1;
			apn = null;
			Logger.info("No active connectivity available.");
		} else {
			type = info.getType();
			apn = info.getExtraInfo();
			result = true;
			Logger.debug("Active connectivity details: type=" + type
					+ ", extra=" + info.getExtraInfo() + ", more=[" + info
					+ "]");
		}

		return result;
	}

	/**
	 * Copies raw bytes without decoding, in 512-byte chunks, and returns the total; with a null
	 * dumpTo nothing is read and 0 is returned. A 1200-byte body takes reads of 512, 512 and 176.
	 */
	static int dumpResponseEntity(InputStream inputStream,
			OutputStream dumpTo, String charsetName) throws IOException {
		// 以字节为单位倒一下.
		int len = 0;
		byte[] buffer = new byte[512];
		int count = 0;
		if (null != dumpTo) {
			while ((count = inputStream.read(buffer)) != -1) {
				len += count;
				dumpTo.write(buffer, 0, count);
			}
		}
		return len;
	}

	private static void setProxy(DefaultHttpClient httpClient) {
		// The system default proxy is applied only on a connected network that is not Wi-Fi, such
		// as mobile data; when no default host is set the route stays direct.
		if (checkConnectivity() && type != ConnectivityManager.TYPE_WIFI) {
			final String host = Proxy.getDefaultHost();
			if (host != null) {
				final int port = Proxy.getDefaultPort();
				HttpHost proxy = new HttpHost(host, port);
				Logger.debug("Use proxy: " + proxy);
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}

	/**
	 * Returns the type that was found, a ConnectivityManager constant, or -1 when no network is
	 * active.
	 */
	public static int initConnectivityOnce(Context ctx) {
		contextRef = new WeakReference<Context>(ctx);
		checkConnectivity();
		return type;
	}

	public static int httpGet(String url, Map<String, String> requestProperty,
			OutputStream dumpTo) {
		Logger.debug("Ready for HTTP/GET: " + url);

		HttpGet req = new HttpGet(url);

		// A null header map means no extra headers are added.
		if (null != requestProperty) {
			for (String key : requestProperty.keySet()) {
				String value = requestProperty.get(key);
				req.addHeader(key, value);
			}
		}

		return doHttpRequest(req, dumpTo);
	}

	public static int httpPost(String url, Map<String, String> requestProperty,
			byte[] requestBody, OutputStream dumpTo) {

		Logger.debug("Ready for HTTP/POST: " + url);
		HttpPost req = new HttpPost(url);

		if (null != requestProperty) {
			for (String key : requestProperty.keySet()) {
				String value = requestProperty.get(key);
				req.addHeader(key, value);
			}
		}

		// A null or empty body sends the POST with no entity.
		if (null != requestBody && requestBody.length > 0) {
			ByteArrayEntity ent = new ByteArrayEntity(requestBody);
			req.setEntity(ent);
		}

		return doHttpRequest(req, dumpTo);
	}

	static int doHttpRequest(HttpUriRequest req, OutputStream dumpTo) {

		int ret = -1;
		InputStream is = null;
		// A new client is built for each call and shut down in the finally block, so no
		// connections are shared between requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Connecting may take 3 seconds and each wait for data 5 seconds; a timeout before the
		// status arrives returns -1, while one during the body read keeps the status already
		// stored in ret.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		
		// 添加http重定向
		httpParameters.setBooleanParameter("http.protocol.handle-redirects", true);

		// Runs before the try, so an exception from the connectivity check, such as contextRef
		// never having been set, reaches the caller instead of yielding -1.
		setProxy(httpClient);

		// Disables the Expect: 100-continue handshake, so POST bodies are sent at once.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(),
				false);
		try {
			HttpResponse response = httpClient.execute(req);

			int httpStatusCode = response.getStatusLine().getStatusCode();
			Logger.debug("HTTP Status: " + httpStatusCode);
			// Any status, including codes like 404 or 500, is returned as it is; only exceptions
			// give -1.
			ret = httpStatusCode;
			HttpEntity payload = response.getEntity();

			// If the response has no entity, this call throws into the catch, and the status
			// stored above is still returned.
			Header hdr = payload.getContentEncoding();
			Logger.debug("Response content-encoding: "
					+ (hdr != null ? hdr.getValue() : ""));
			Logger.debug("Response content-length: " + payload.getContentLength());
			is = payload.getContent();

			final String contentEncoding = null != hdr ? hdr.getValue() : null;
			int amt = dumpResponseEntity(is, dumpTo, contentEncoding);

			Logger.debug("Response bytes received: " + amt);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		} finally {
			if (null != is)
				try {
					is.close();
				} catch (Exception e) {
				}
			httpClient.getConnectionManager().shutdown();

		}

		return ret;
	}

	public static void registerDateTransReceiver(Context con,
			ConnectionChangeReceiver.NetworkListener netListener) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.setPriority(1000);
		// Each call replaces the stored receiver, so unRegisterDateTransReceiver unregisters only
		// the latest one.
		conChangeReceiver = new ConnectionChangeReceiver(netListener);
		con.registerReceiver(conChangeReceiver, filter);
	}

	public static void unRegisterDateTransReceiver(Context con) {
		// Unregistering a receiver that is not currently registered throws
		// IllegalArgumentException, so this must follow a matching register call.
		con.unregisterReceiver(conChangeReceiver);
	}

}
