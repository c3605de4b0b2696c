/*
 * Requests one page of the reading list, five items per page, and leaves it to CacheJsonRequest to
 * map the reply onto ReadListBean: a status plus a list of items, each with cover, name, source,
 * title and id.
 */
package com.kk.yingyu100.utils.net;

import com.android.volley.Response;
import com.kk.yingyu100.utils.StringUtil;

import java.util.List;

public class ReadListReuqest extends CacheJsonRequest<ReadListReuqest.ReadListBean> {
    private static final String PARAMS_PAGENO = "pageNo";
    private static final String PARAMS_SIZE = "pageSize";
    private static final String URL = "https://reading-api.example/api/reading/list.do";
    private static final int PAGE_SIZE = 5;
    public ReadListReuqest(int page, Class<ReadListBean> clazz, Response.Listener<ReadListBean> listener, Response.ErrorListener errorListener) {
        super(clazz, Method.GET, getUrl(URL, page), listener, errorListener);
    }

    /**
     * Sets pageNo and pageSize on the fixed endpoint. For example, page 2 gives pageNo=2 and
     * pageSize=5.
     */
    private static String getUrl(String url, int page) {
        String cloneUrl = url;
        cloneUrl = StringUtil.setUrlParameter(cloneUrl, PARAMS_PAGENO, String.valueOf(page));
        cloneUrl = StringUtil.setUrlParameter(cloneUrl, PARAMS_SIZE, String.valueOf(PAGE_SIZE));
        return cloneUrl;
    }

    public static class ReadListBean {
        public int status;
        public List<Items> data;

        public class Items {
            public String cover;
            public String name;
            public String source;
            public String title;
            public String id;
        }
    }
}
