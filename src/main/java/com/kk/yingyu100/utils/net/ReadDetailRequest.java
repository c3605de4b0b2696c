/*
 * Requests the sentence list of one reading by its id and, at delivery time, turns the string in
 * data.list into a list of Info entries. The bytes of that string go through f.a. Whole 16-byte
 * blocks of the result are passed to BlobCodec.decode, and the decoded text is wrapped as
 * {"infos":...} and parsed with Gson before the base delivery runs. Any failure along this path
 * reaches the error path as a VolleyError.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.BlobCodec;
import com.kk.yingyu100.utils.StringUtil;
import com.sina.weibo.sdk.h.f;

import java.util.List;

public class ReadDetailRequest extends CacheJsonRequest<ReadDetailRequest.ReadDetail>{
    private static final String PARAM_READING_ID = "readingId";
    private static final String URL = "https://reading-api.example/api/reading/sentences.do";

    public ReadDetailRequest(Class<ReadDetail> clazz, String readingId,
                             Response.Listener<ReadDetail> listener, Response.ErrorListener errorListener) {
        // The id is added to the fixed endpoint as the readingId query parameter.
        super(clazz, Method.GET, getUrl(readingId), listener, errorListener);
    }

    @Override
    protected void deliverResponse(ReadDetail response) {
        byte[] encrypted = f.a(response.data.list.getBytes());
        // only whole 16-byte blocks are decoded
        int length = encrypted.length/16*16;
        // For example, 40 bytes give a length of 32 and the last 8 bytes are left out. With fewer
        // than 16 bytes nothing is decoded, and json keeps whatever value it already had.
        if(length>=16){
            response.json = "{\"infos\":"+ BlobCodec.decode(encrypted,length)+"}";
        }
        if (response.json != null) {
            try {
                Gson gson = new Gson();
                ReadDetail gInfo = gson.fromJson(response.json, ReadDetail.class);
                // Only infos is copied over; every other field keeps the value from the first
                // parse of the reply.
                response.infos = gInfo.infos;
                super.deliverResponse(response);
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                // The report includes the wrapped text, so the decoded content can be seen when
                // mapping fails.
                Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + response.json, "error_gson", "error_gson_key");
                deliverError(new VolleyError("decrypt failed"));
            } catch (Error e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName()+":"+element.getLineNumber(),e.toString() + " json:" + response.json,"error_gson","error_gson_key");
                deliverError(new VolleyError("decrypt failed"));
            }
        }else{
            deliverError(new VolleyError("decrypt failed"));
        }
    }

    private static String getUrl(String readingId){
        String url = URL;
        // setUrlParameter adds the id as readingId; the value is given as it is passed in.
        url = StringUtil.setUrlParameter(url,PARAM_READING_ID,readingId);
        return url;
    }
    public class ReadDetail{
        public String message;
        public int status;
        public Data data;
        public String json;
        public List<Info> infos;
        public class Data{
            public String list;
        }
        public class Info{
            public String english;
            public String chinese;
            public int audioSt;
        }
    }
}
