/*
 * Fetches the update server's JSON version record over HTTP and returns its seven fields as
 * strings in a fixed order, or an empty array on any failure. The network I/O blocks the calling
 * thread.
 */
package com.solvilor.greenw.student.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 从升级服务器读取最新版本信息
 */
public class CheckUpdate {
	public static final String UPDATE_URL = "http://downloads.example/plat/version.json";

	/**
	 * 返回 版本号、版本名、日期、大小、说明、下载地址、是否必须升级；失败时返回空数组
	 */
	public static String[] CheckUp() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
			// Ten-second limits for connecting and reading, so an unresponsive server ends in the
			// empty-array result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new String[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// getString throws when any key is missing, which also ends in the empty-array path.
			return new String[] { json.getString("vercode"), json.getString("vername"),
					json.getString("date"), json.getString("size"), json.getString("memo"),
					json.getString("url"), json.getString("necessity") };
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
