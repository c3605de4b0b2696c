package com.kk.yingyu100.utils.net;

import java.util.List;

/**
 * Reply of the book-info query (BookInfoRequest): {status, message, data: {list: [{bookId, size,
 * version, supportVersion}]}}, the newest package of each book.
 */
public class BookInfoResp extends Resp {

    /**
     * Field names here are the reply's keys, so renaming one stops it being filled.
     */
    public Data data;

    public static class Data {
        public List<BookInfo> list;
    }

    public static class BookInfo {
        /**
         * There are no setters, so a BookInfo holds only what the reply carried.
         */
        private int bookId;
        private long size;
        private int version;
        private int supportVersion;

        public int getBookId() {
            return bookId;
        }

        public long getSize() {
            return size;
        }

        public int getVersion() {
            return version;
        }

        public int getSupportVersion() {
            return supportVersion;
        }
    }
}
