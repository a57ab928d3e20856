/*
 * Volley request that sends the given map as form parameters in a POST body and hands the reply,
 * parsed as a JSONArray, to the listener.
 */
package com.solvilor.greenw.student.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import org.json.JSONArray;

/**
 * 以表单 POST 参数请求，应答为 JSON 数组
 */
public class JsonArrayPostRequest extends Request<JSONArray> {
	private final Response.Listener<JSONArray> listener;
	private final Map<String, String> params;

	public JsonArrayPostRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset from the response headers, falling back to UTF-8 when none
			// is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// A body that is not a JSON array becomes a ParseError and goes to the error listener
			// instead of the listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		listener.onResponse(response);
	}
}
