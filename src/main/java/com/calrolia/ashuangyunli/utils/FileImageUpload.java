/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. Each map entry becomes a text
 * part, the file is streamed as one binary part, and a closing boundary ends the body. A 200 reply
 * is read with StreamTool and parsed as JSON. Other status codes and IO errors become an object
 * with the same success and msg keys the callers check, so only a malformed reply throws
 * JSONException.
 */
package com.calrolia.ashuangyunli.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one file with form fields as multipart/form-data.
 */
public class FileImageUpload {
    private static final String LINE_END = "\r\n";

    /**
     * Posts the fields and the file (as the part "file") to url and returns the server's JSON
     * reply. A failed transfer comes back as {"success":"false","msg":...}.
     */
    public static JSONObject save(String url, Map<String, String> params, File file) throws JSONException {
        // A random UUID serves as the boundary, so it is unlikely to occur inside any field or in
        // the file bytes.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(50000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text part is the boundary line, its name header, a blank line and then the
                // value, all encoded as UTF-8.
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
                        + entry.getValue() + LINE_END).getBytes("utf-8"));
            }
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("utf-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                // The file is copied in 4096-byte chunks, so it is never held in memory whole.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file bytes before the closing boundary, which is marked by its
            // trailing "--".
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("utf-8"));
            out.flush();
            // Asking for the response code completes the request; a non-200 reply's body is not
            // read.
            if (conn.getResponseCode() != 200) {
                return new JSONObject().put("success", "false").put("msg", "httpCode:" + conn.getResponseCode());
            }
            return new JSONObject(new String(StreamTool.read(conn.getInputStream()), "utf-8"));
        } catch (IOException e) {
            // getMessage can be null; String.valueOf turns it into "null", because put with a null
            // value would drop the msg key.
            return new JSONObject().put("success", "false").put("msg", String.valueOf(e.getMessage()));
        }
    }
}
