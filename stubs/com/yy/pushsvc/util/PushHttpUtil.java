// Stand-in for the maker's push SDK HTTP helper (com.yy.pushsvc.util.PushHttpUtil), which no registry
// serves: posts a JSON body and gives back the status, reason and body.
package com.yy.pushsvc.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PushHttpUtil {
    public static class PushHttpResp {
        public int statusCode;
        public String reason = "";
        public String result = "";
    }

    public static PushHttpResp post(String url, String body, boolean testMode) {
        PushHttpResp resp = new PushHttpResp();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            resp.statusCode = conn.getResponseCode();
            resp.reason = conn.getResponseMessage();
            InputStream in = resp.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            resp.result = in == null ? "" : StringUtil.inStream2String(in);
        } catch (Exception e) {
            resp.reason = String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resp;
    }
}
