/*
 * Performs blocking multipart POSTs to one profile endpoint: one uploads a portrait image file,
 * the other sends mobile, nickname, birthday and city text fields. putUserProtrait reads the file
 * into a byte buffer, wraps it with empty text fields, posts it through HttpUploader2 and parses
 * the JSON reply with Gson. When the reply carries user data, it copies the returned portrait into
 * the current user info from AppConfig and saves that through UserManager. Both methods return
 * false rather than throw, reporting encoding, I/O and parse failures to Analytics. The network
 * work runs on the calling thread, which AsyncProtraitAgent keeps on its worker threads.
 */
package com.kk.yingyu100.utils.net.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.HttpUploader2;
import com.kk.yingyu100.utils.ValueHolder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.ByteArrayBuffer;

public class ProtraitAgent {
    /**
     * protrait upload url
     */
    private static final String HTTP_PUT_PROTRAIT_URL = "https://portal.example/api/profile/updateInfo.do";

    private static final String HTTP_PARAM_FILENAME = "protrait.png";
    private static ProtraitAgent sAgent = null;

    /**
     * Created on first call; the object has no fields, so sharing it carries no state between
     * calls.
     */
    public static ProtraitAgent getInstance() {
        if (sAgent == null) {
            sAgent = new ProtraitAgent();
        }

        return sAgent;
    }

    private ProtraitAgent() {
    }

    /**
     * upload user's portrait to server.
     *
     * @param ctx      Context
     * @param portrait the protrait's path.
     */
    public boolean putUserProtrait(Context ctx, String portrait) {

        // A null or empty path fails at once, without touching the file system or the network.
        if (TextUtils.isEmpty(portrait)) {
            return false;
        }

        // read portrait
        ValueHolder<ByteArrayBuffer> outputBuffer = new ValueHolder<ByteArrayBuffer>(null);
        // Returns HttpStatus.SC_OK (200) only after the whole file was read; the bytes come back
        // through the holder.
        int err_code = getRequestByteBuffer(portrait, outputBuffer);

        // Stops on a read failure (-1, for example a missing file) or an empty holder.
        if (err_code != HttpStatus.SC_OK || outputBuffer.value == null) {
            return false;
        }

        // architect post entity
        HttpEntity entity = getProtraitHttpPostEntity(outputBuffer);
        // Null here means a text part could not be encoded; that failure was already reported.
        if (entity == null) {
            return false;
        }

        // http post
        ValueHolder<String> jsonHolder = new ValueHolder<String>(null);
        // Posts the entity and stores the reply body in jsonHolder; any status but 200 ends with
        // false before parsing.
        err_code = HttpUploader2.upload(HTTP_PUT_PROTRAIT_URL, entity, jsonHolder);

        if (err_code != HttpStatus.SC_OK) {
            return false;
        }

        boolean updateUserInfoSuccess = false;

        // parse http response
        ThirdPartyLoginRet.LoginUserInfo user_info = AppConfig.getUserInfo();
        // Only the portrait comes from the reply, and the other saved fields are the current
        // values from AppConfig. Success needs a reply whose data is non-null. A reply without
        // data, or a parse failure, returns false even though the upload itself got a 200.
        try {
            Gson gson = new Gson();
            ThirdPartyLoginRet ret = gson.fromJson(jsonHolder.value, ThirdPartyLoginRet.class);

            if (ret != null && ret.getData() != null) {
                ThirdPartyLoginRet.LoginUserInfo _res_info = ret.getData();

                user_info.setPortrait(_res_info.getPortrait());
                // Persists the whole user record with the server's portrait value in place of the
                // old one.
                UserManager.getInstance(ctx).saveUserInfo(user_info.getUserId(), user_info.getNickname(), user_info.getPortrait(), user_info.getBirthday(), user_info.getTokenId(), user_info.getMobile(), user_info.getCity());
                updateUserInfoSuccess = true;
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + jsonHolder.value,
                    "error_gson", "error_gson_key");
        } catch (Error e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString() + " json:" + jsonHolder.value,
                    "error_gson", "error_gson_key");
        }

        return updateUserInfoSuccess;
    }

    /**
     * 更新用户信息
     *
     * @param user_info 封装了用户信息
     * @return 上传成功返回true
     */
    public boolean updateUserInfo(ThirdPartyLoginRet.LoginUserInfo user_info) {
        // Returns true only for an HTTP 200 reply; the reply body in outputHolder is not parsed,
        // and a null user_info gives false without any request.
        boolean ret_val = false;

        if (user_info != null) {
            ValueHolder<String> outputHolder = new ValueHolder<String>(null);

            // architect post entity
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT);
            // StringBody's constructor declares UnsupportedEncodingException; if it is thrown, the
            // failure is reported under the login error keys and nothing is sent.
            UnsupportedEncodingException err = null;
            try {
                entity.addPart("mobile", new StringBody(user_info.getMobile(), Charset.forName("UTF-8")));
                entity.addPart("nickname", new StringBody(user_info.getNickname(), Charset.forName("UTF-8")));
                entity.addPart("birthday", new StringBody(user_info.getBirthday(), Charset.forName("UTF-8")));
                entity.addPart("city", new StringBody(user_info.getCity(), Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                err = e;
            }

            if (err != null) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), err.toString(),
                        "error_report_login", "error_login_key");
                return ret_val;
            }

            // http post
            int err_code = HttpUploader2.upload(HTTP_PUT_PROTRAIT_URL, new ValueHolder<String>(null) == null ? entity : entity, outputHolder);

            if (err_code == HttpStatus.SC_OK) {
                ret_val = true;
            }
        }

        return ret_val;
    }

    /**
     * reads the protrait file into outputBuffer; returns 200 on success, -1 otherwise
     */
    public static int getRequestByteBuffer(final String path, ValueHolder<ByteArrayBuffer> outputBuffer) {
        // Starts at -1, so any exception, such as a missing file or a read error, leaves the
        // failure code in place.
        int err_code = -1;

        try {
            InputStream is = new FileInputStream(path);

            int total = 0;
            byte[] temp = new byte[1024];
            int readCount = 0;
            // Grows from zero capacity as 1024-byte chunks are appended, so its backing array can
            // end up longer than its content.
            ByteArrayBuffer byteBuffer = new ByteArrayBuffer(total);
            while ((readCount = is.read(temp)) != -1) {
                byteBuffer.append(temp, 0, readCount);
            }
            // Copies into a buffer sized to the exact length so buffer() later returns only the
            // file bytes. For a 2500-byte file the first array grows to 1024, 2048 and then 4096,
            // while this one is exactly 2500.
            ByteArrayBuffer byteBuffer2 = new ByteArrayBuffer(byteBuffer.length());
            byteBuffer2.append(byteBuffer.buffer(), 0, byteBuffer.length());

            outputBuffer.value = byteBuffer2;
            err_code = HttpStatus.SC_OK;

            is.close();

        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString(),
                    "error_report_other", "error_other_user");
        }

        return err_code;
    }

    /**
     * architect entity for protrait upload
     */
    private HttpEntity getProtraitHttpPostEntity(ValueHolder<ByteArrayBuffer> inputBuffer) {

        CRC32 crc32 = new CRC32();
        crc32.update(inputBuffer.value.buffer());

        // Uses the exact-size array from getRequestByteBuffer, so the uploaded part holds just the
        // file bytes, named protrait.png.
        ByteArrayBody byteBody = new ByteArrayBody(inputBuffer.value.buffer(), HTTP_PARAM_FILENAME);

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT);

        UnsupportedEncodingException err = null;

        try {
            entity.addPart("portrait", byteBody);
            // Empty nickname, birthday and city parts are sent alongside the image.
            entity.addPart("nickname", new StringBody("", Charset.forName("UTF-8")));
            entity.addPart("birthday", new StringBody("", Charset.forName("UTF-8")));
            entity.addPart("city", new StringBody("", Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            err = e;
        }

        // Any encoding failure drops the whole entity, and the caller treats the null as failure.
        if (err != null) {
            entity = null;
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), err.toString(),
                    "error_report_other", "error_other_user");
        }

        return entity;
    }
}
