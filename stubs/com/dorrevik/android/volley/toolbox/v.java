/*
 * Stand-in for the pay SDK's request class (com.dorrevik.android.volley.toolbox.v): a Volley
 * StringRequest, method given last.
 */
package com.dorrevik.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class v extends StringRequest {
    public v(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, byte method) {
        super(method, url, listener, errorListener);
    }
}
