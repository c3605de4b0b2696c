package com.kk.yingyu100.utils;

import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for worker threads: the reply's status code is returned and its body put in the
 * holder (-1 when no reply came). Requests go where AppConfig.serverUrl sends them; uploads carry the
 * logged-in user's session id.
 */
public class HttpUploader2 {
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the entity (a multipart form) to url, for the logged-in user.
     */
    public static int upload(String url, HttpEntity entity, ValueHolder<String> holder) {
        // The session id is added before send rewrites the host through serverUrl.
        return send(withSession(url), entity, holder);
    }

    /**
     * GETs url.
     */
    public static int request(String url, ValueHolder<String> holder) {
        return send(url, null, holder);
    }

    private static int send(String url, HttpEntity entity, ValueHolder<String> holder) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppConfig.serverUrl(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("User-Agent", AppConfig.userAgent);
            if (entity != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // The entity's own Content-Type carries the multipart boundary, which must match
                // what writeTo writes.
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            // For 400 and up, the error body is read so that the server's message reaches the
            // caller.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                AppUtils.copyStream(in, body);
                in.close();
                holder.value = body.toString("UTF-8");
            }
            return code;
        } catch (IOException e) {
            // The holder keeps its earlier value when no reply came.
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String withSession(String url) {
        ThirdPartyLoginRet.LoginUserInfo user = AppConfig.getUserInfo();
        // Without a user or a token, the URL goes out unchanged.
        if (user == null || user.getTokenId() == null) {
            return url;
        }
        return StringUtil.setUrlParameter(url, "kkyingyu_session_id", user.getTokenId());
    }
}
