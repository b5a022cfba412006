package com.calrolia.ashuangyunli.utils;

import com.calrolia.ashuangyunli.Dom;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a form to the courier backend and reads its JSON reply.
 */
public class FormPost {
    /**
     * Posts the form-encoded data to Dom.ALL_Path + path. A reply other than 200 comes back as
     * {"success":"false","msg":"httpCode:…"}.
     */
    public static JSONObject post(String path, String data) throws Exception {
        byte[] entity = data.getBytes("utf-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(Dom.ALL_Path + path).openConnection();
        conn.setConnectTimeout(50000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
        conn.getOutputStream().write(entity);
        if (conn.getResponseCode() != 200) {
            return new JSONObject().put("success", "false").put("msg", "httpCode:" + conn.getResponseCode());
        }
        return new JSONObject(new String(StreamTool.read(conn.getInputStream()), "utf-8"));
    }
}
