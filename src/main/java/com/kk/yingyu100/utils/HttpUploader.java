/*
 * Sends one JPEG photo and some text fields as a multipart POST and reports the outcome to a
 * single listener. upload reads the whole photo into memory and builds the form. It then fires
 * EVENT_START and blocks in HttpUploader2.upload. It fires EVENT_RESPONSE only for status 200 and
 * EVENT_FAILED for anything else.
 */
package com.kk.yingyu100.utils;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Uploads a photo as a multipart form (call it off the main thread) and tells its listener:
 * EVENT_START, then EVENT_RESPONSE with the reply text, or EVENT_FAILED.
 */
public class HttpUploader {

    public static final int EVENT_START = 100;
    public static final int EVENT_RESPONSE = 102;
    public static final int EVENT_FAILED = 103;
    /** The map entry under this key names the file part; the other entries go as text fields. */
    public static final String KEY_CONTENT_NAME = "Key-Content-Name";

    public interface IUploadListener {
        void onUploadEvent(int event, long start, long progress, int position, String text);
    }

    private IUploadListener listener;

    public void setUploadListener(IUploadListener listener) {
        this.listener = listener;
    }

    public void upload(String url, Map<String, String> fields, InputStream in, long length) throws IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Part name used when fields has no KEY_CONTENT_NAME entry; the uploaded file is then
        // called file.jpg.
        String contentName = "file";
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (KEY_CONTENT_NAME.equals(field.getKey())) {
                contentName = field.getValue();
            } else {
                builder.addTextBody(field.getKey(), field.getValue(), ContentType.create("text/plain", "UTF-8"));
            }
        }
        // Exactly length bytes are read; readFully throws EOFException if the stream ends sooner,
        // so length must be the photo's real size.
        byte[] data = new byte[(int) length];
        new DataInputStream(in).readFully(data);
        builder.addBinaryBody(contentName, data, ContentType.create("image/jpeg"), contentName + ".jpg");

        notify(EVENT_START, length, 0, null);
        ValueHolder<String> reply = new ValueHolder<String>(null);
        int code = HttpUploader2.upload(AppConfig.serverUrl(url), builder.build(), reply);
        // Any other status counts as a failure, including -1 when no reply came; any reply body
        // still goes to the listener.
        if (code == 200) {
            notify(EVENT_RESPONSE, length, code, reply.value);
        } else {
            notify(EVENT_FAILED, length, code, reply.value);
        }
    }

    private void notify(int event, long length, int position, String text) {
        if (listener != null) {
            // start is always 0 and progress carries the total length. position holds the HTTP
            // status, or 0 for EVENT_START.
            listener.onUploadEvent(event, 0, length, position, text);
        }
    }
}
