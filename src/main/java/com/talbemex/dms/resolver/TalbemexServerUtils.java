package com.talbemex.dms.resolver;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Used internally to build requests for the Consolidated Resolver REST API
 */
public class TalbemexServerUtils {
	/**
	 * Plain text credential 1
	 */
	private String mCredential1;
	/**
	 * Plain text credential 2
	 */
	private String mCredential2;

	/**
	 * Create a new utilities class object with the specified credentials
	 * 
	 * @param credential1
	 *            Plain text credential 1
	 * @param credential2
	 *            Plain text credential 2
	 */
	public TalbemexServerUtils(String credential1, String credential2) {
		mCredential1 = credential1;
		mCredential2 = credential2;
	}

	/**
	 * Build an HTTPPost object that has appropriate headers set and content to
	 * be sent a given URL.
	 * 
	 * @param post
	 *            The HTTPPost to setup
	 * @param parameters
	 *            Request target appended to the signed string
	 * @param content
	 *            Content to include in the request
	 * @return The fully set up HTTPPost
	 * @throws UnsupportedEncodingException
	 *             If there is a problem with the format of the content
	 */
	public HttpPost buildHttpPost(HttpPost post, final String parameters, String content)
			throws UnsupportedEncodingException {
		final Date d = new Date();
		// Locale.US keeps day and month names in English. The GMT calendar makes the value
		// independent of the device time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
		sdf.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT"), Locale.US));
		final String newDate = sdf.format(d) + " GMT";

		// With no content, "0" is signed as the length.
		int bytes = 0;
		if (content != null) {
			// this will ensure that the charset is setup properly and
			// the content-header is correct & appropriate
			post.setEntity(new StringEntity(content, "UTF-8"));
			// This is the length of the UTF-8 encoded entity in bytes, not the number of
			// characters.
			bytes = (int) post.getEntity().getContentLength();
		}
		final String sContentLength = String.valueOf(bytes);

		// make the signature
		String sReqHeader = "application/json; charset=utf-8";
		// The signed Date, Content-Type and length must equal the values sent in the headers
		// below. Keep the field order and the newline separators unchanged.
		String sToSign = "POST" + "\n" + newDate + "\n" + sReqHeader + "\n" + sContentLength + "\n" + parameters;

		post.setHeader("Content-Type", sReqHeader);
		post.setHeader("Date", newDate);
		// The header carries credential 1 in plain text, then the string-to-sign encoded with
		// SHA-512 using credential 2.
		post.setHeader(
				"Authorization",
				mCredential1
						+ ":"
						+ TalbemexEncoder.encodeString(sToSign, mCredential2,
								TalbemexEncoder.ALGORITHM_TYPE.SHA512));
		post.setHeader("Cache-Control", "no-transform");
		post.addHeader("Accept-Encoding", "gzip");

		return post;
	}
}
