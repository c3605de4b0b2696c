/*
 * Gson target for the notification counts reply: the common Resp fields plus a data object that
 * holds three integer counters.
 */
package com.kk.yingyu100.utils.net;

public class NotificationCountsResp extends Resp {

    private Count data;
    public Count getData() {
        return data;
    }

    public void setData(Count data) {
        this.data = data;
    }

    public static class Count {

        /**
         * Gson fills these package-private fields from the keys count, req and msg; a missing key
         * leaves its field at 0.
         */
        int count;
        int req;
        int msg;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getReq() {
            return req;
        }

        public void setReq(int req) {
            this.req = req;
        }

        public int getMsg() {
            return msg;
        }

        public void setMsg(int msg) {
            this.msg = msg;
        }
    }
}
