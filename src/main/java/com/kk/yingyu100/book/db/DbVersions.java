package com.kk.yingyu100.book.db;

/**
 * The lowest database version (PRAGMA user_version) that this code reads offline.
 */
class DbVersions {

    /**
     * The version is whatever BookUtils.getRowCount returns for name.
     */
    static int getVersion(String name) {
        return BookUtils.getRowCount(name);
    }
}
