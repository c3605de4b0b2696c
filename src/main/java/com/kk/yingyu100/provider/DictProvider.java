/*
 * Exposes five SQLite tables through content URIs whose last path segment equals the table name.
 * Each operation matches the URI to a code, turns the code into a table name, and passes the call
 * to the shared DictDatabaseHelper; a null or unknown URI yields null or 0. Insert, delete and
 * update notify observers of the URI after writing, bulkInsert does not.
 */
package com.kk.yingyu100.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.yingyu100.utils.LogUtils;

public class DictProvider extends ContentProvider {

	private static final String AUTHORITY = "com.kk.yingyu100";

	private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/");

	public final static Uri SETTING_URI = Uri.parse(BASE_URI.toString() + "setting");

	public final static Uri DOWNLOAD_URI = Uri.parse(BASE_URI.toString() + "download");

	public final static Uri DOWNLOAD_LISTEN_URI = Uri.parse(BASE_URI.toString() + "download_listen");

	public final static Uri DOWNLOAD_BOOK_INFO_URI = Uri.parse(BASE_URI.toString() + "download_book_info");

	public final static Uri SEARCH_HISTORY_URI = Uri.parse(BASE_URI.toString() + "search_history");

	private static final int CODE_SETTING = 1;

	private static final int CODE_DOWNLOAD = 2;

	private static final int CODE_DOWNLOAD_LISTEN = 3;

	private static final int CODE_DOWNLOAD_BOOK_INFO = 4;

	private static final int CODE_SEARCH_HISTORY = 5;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Static and created only while still null in onCreate, so every provider instance in the
	 * process shares one helper on Dict.db, version 3.
	 */
	private static volatile DictDatabaseHelper dbHelper;

	static {
		URI_MATCHER.addURI(AUTHORITY, "setting", CODE_SETTING);
		URI_MATCHER.addURI(AUTHORITY, "download", CODE_DOWNLOAD);
		URI_MATCHER.addURI(AUTHORITY, "download_listen", CODE_DOWNLOAD_LISTEN);
		URI_MATCHER.addURI(AUTHORITY, "download_book_info", CODE_DOWNLOAD_BOOK_INFO);
		URI_MATCHER.addURI(AUTHORITY, "search_history", CODE_SEARCH_HISTORY);
	}

	@Override
	public boolean onCreate() {
		if (dbHelper == null) {
			dbHelper = new DictDatabaseHelper(getContext(), "Dict.db", 3);
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (uri != null) {
			// match returns UriMatcher.NO_MATCH (-1) for any other path, which getTableName logs
			// and maps to an empty name.
			String tableName = getTableName(URI_MATCHER.match(uri));
			if (!TextUtils.isEmpty(tableName)) {
				return dbHelper.queryTable(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
			}
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri != null) {
			String tableName = getTableName(URI_MATCHER.match(uri));
			if (!TextUtils.isEmpty(tableName)) {
				Uri returnUri = null;
				// A row id of 0 or below yields a null Uri, yet observers are still notified.
				long id = dbHelper.insertRow(tableName, values);
				if (id > 0) {
					returnUri = ContentUris.withAppendedId(uri, id);
				}
				getContext().getContentResolver().notifyChange(uri, null);
				return returnUri;
			}
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri != null) {
			String tableName = getTableName(URI_MATCHER.match(uri));
			if (!TextUtils.isEmpty(tableName)) {
				int count = dbHelper.deleteRows(tableName, selection, selectionArgs);
				// Observers are notified even when count is 0.
				getContext().getContentResolver().notifyChange(uri, null);
				return count;
			}
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (uri != null) {
			String tableName = getTableName(URI_MATCHER.match(uri));
			if (!TextUtils.isEmpty(tableName)) {
				int count = dbHelper.updateRows(tableName, values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return count;
			}
		}
		return 0;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (uri != null) {
			String tableName = getTableName(URI_MATCHER.match(uri));
			if (!TextUtils.isEmpty(tableName)) {
				// This method sends no change notification.
				int count = dbHelper.bulkInsertRows(tableName, values);
				return count;
			}
		}
		return 0;
	}

	private String getTableName(int matchCode) {
		// The empty default makes every caller skip the database for an unmatched code, through
		// its TextUtils.isEmpty check.
		String name = "";
		switch (matchCode) {
		case CODE_SETTING:
			name = "setting";
			break;
		case CODE_DOWNLOAD:
			name = "download";
			break;
		case CODE_DOWNLOAD_LISTEN:
			name = "download_listen";
			break;
		case CODE_DOWNLOAD_BOOK_INFO:
			name = "download_book_info";
			break;
		case CODE_SEARCH_HISTORY:
			name = "search_history";
			break;
		default:
			LogUtils.logUnknownCode(matchCode);
			break;
		}
		return name;
	}
}
