/*
 * Gives access to one read-only SQLite dictionary file at the base dir's dict/<name>.db, with one
 * shared instance per name. Every query method first calls ensureOpen, which opens the file lazily
 * and caches the handle and its user version. The method then passes that database to a static DAO
 * class such as BlockDao, BookDao, UnitDao, PageStore, PressStore, BookWordQuery or GrammarQuery.
 * When the file is missing or will not open, methods return a fallback instead of throwing: an
 * empty list, null, an empty string, false or 0, depending on the method. close drops the handle
 * so the next call reopens the file.
 */
package com.kk.yingyu100.book.db;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.SparseArray;

import com.kk.yingyu100.data.DbCorruptionHandler;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.FileCrcUtil;
import com.kk.yingyu100.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DictionaryDb {

	private final String dictName;
	private SQLiteDatabase database;
	private boolean opened;
	private int version;
	/**
	 * Keyed by dictionary name. Entries are never removed, so each name keeps returning the same
	 * object.
	 */
	private static HashMap<String, DictionaryDb> instances = new HashMap<String, DictionaryDb>();

	private DictionaryDb(String name) {
		this.dictName = name;
	}

	/**
	 * Creates the dict directory the first time a name is seen, so the database file has a place
	 * to go before it exists.
	 */
	public static DictionaryDb getInstance(String name) {
		DictionaryDb instance = instances.get(name);
		if (instance == null) {
			String dirPath = AppConfig.getBaseDir() + "dict/";
			File file = new File(dirPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			instance = new DictionaryDb(name);
			instances.put(name, instance);
		}
		return instance;
	}

	public String getDictDir() {
		return AppConfig.getBaseDir() + "dict/";
	}

	public String getDbFileName() {
		return this.dictName + ".db";
	}

	public boolean isDbFilePresent() {
		String dir = getDictDir();
		String file = getDbFileName();
		String path = dir + file;
		return new File(path).exists();
	}

	/**
	 * Both checks call getVersion, which opens the database as a side effect. If the file exists
	 * but fails to open, it reads as version 0, so needsUpgrade is true whenever DbVersions
	 * requires more than 0.
	 */
	public boolean isUpToDate() {
		return isDbFilePresent() && getVersion() >= DbVersions.getVersion(dictName);
	}

	public boolean needsUpgrade() {
		return isDbFilePresent() && getVersion() < DbVersions.getVersion(dictName);
	}

	/**
	 * Clearing opened makes the next query open the file again, for example after it has been
	 * replaced.
	 */
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		opened = false;
	}

	/**
	 * Returns 0 when the file is missing or fails to open. Otherwise returns the user version
	 * cached at open time, which is not re-read until close.
	 */
	public int getVersion() {
		if (!ensureOpen()) {
			return 0;
		}
		return version;
	}

	/**
	 * Returns the CRC-32 of the database file.
	 */
	public long getDbFileCrc() {
		return FileCrcUtil.computeCrc32(getDictDir() + getDbFileName());
	}

	/**
	 * Loads presses with flags -1L (all bits set) and indexes them by id. A later press with the
	 * same id replaces an earlier one in the SparseArray.
	 */
	public SparseArray<PressStore.Press> getBlockMap() {
		SparseArray<PressStore.Press> presses = new SparseArray<PressStore.Press>();
		if (!ensureOpen()) {
			return presses;
		}
		List<PressStore.Press> list = PressStore.loadPresses(database, -1L);
		if (list != null) {
			for (PressStore.Press press : list) {
				presses.put(press.id, press);
			}
		}
		return presses;
	}

	public PressStore.Press getBlock(int blockId) {
		if (!ensureOpen()) {
			return null;
		}
		return PressStore.loadPress(database, blockId);
	}

	public String getExtraText(int bookId) {
		if (!ensureOpen()) {
			return "";
		}
		return BookWordQuery.saveAudioToFile(database, bookId);
	}

	public List<BookDao.Book> getEntriesByName(String stageId, long flags) {
		if (!ensureOpen()) {
			return new ArrayList<BookDao.Book>(0);
		}
		return BookDao.queryByStage(database, stageId, flags);
	}

	public List<BookDao.Book> getEntriesByIds(List<Integer> bookIds, long flags) {
		if (!ensureOpen()) {
			return new ArrayList<BookDao.Book>(0);
		}
		return BookDao.queryByIds(database, bookIds, flags);
	}

	public BookDao.Book getEntry(int bookId, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return BookDao.queryById(database, bookId, flags);
	}

	public List<BookDao.Book> getEntriesByKey(String key, int pressId) {
		if (!ensureOpen()) {
			return new ArrayList<BookDao.Book>(0);
		}
		return BookDao.queryByStageAndPress(database, key, pressId, -1L);
	}

	public List<UnitDao.UnitInfo> getSentences(int bookId, long flags) {
		if (!ensureOpen()) {
			return new ArrayList<UnitDao.UnitInfo>(0);
		}
		return UnitDao.queryUnitsByBook(database, bookId, flags);
	}

	public UnitDao.UnitInfo getSentence(int unitId, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return UnitDao.queryUnit(database, unitId, flags);
	}

	public List<PageStore.Page> getPictures(int bookId) {
		if (!ensureOpen()) {
			return new ArrayList<PageStore.Page>(0);
		}
		return PageStore.loadPagesByBook(database, bookId, 94L);
	}

	public List<PageStore.Page> getPicturesByIds(List<Integer> pageIds, long flags) {
		if (!ensureOpen()) {
			return new ArrayList<PageStore.Page>(0);
		}
		return PageStore.loadPagesByIds(database, pageIds, flags);
	}

	/**
	 * Logs the current stack when the database is closed or no page comes back, to trace the
	 * caller.
	 */
	public Bitmap getBitmap(int pageId) {
		if (!ensureOpen()) {
			LogUtils.logStack();
			return null;
		}
		PageStore.Page page = PageStore.loadPage(database, pageId, 32L);
		if (page != null) {
			return page.image;
		}
		LogUtils.logStack();
		return null;
	}

	public BlockDao.Block getBlockById(int blockId, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return BlockDao.getBlockById(database, blockId, flags);
	}

	/**
	 * Unlike most list getters here, this method, getBlocksBySection and getQuestions return null
	 * instead of an empty list when the database cannot be opened.
	 */
	public List<BlockDao.Block> getBlocksByUnit(int unitId, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return BlockDao.getBlocksByUnit(database, unitId, flags);
	}

	public List<BlockDao.Block> getBlocksBySection(int sectionId, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return BlockDao.getBlocksBySection(database, sectionId, flags);
	}

	public BookDao.Book getEntryByName(String bookName, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return BookDao.queryByBarcode(database, bookName, flags);
	}

	public List<BookWordQuery.WordRecord> getRecords(int bookId, long flags) {
		if (!ensureOpen()) {
			return new ArrayList<BookWordQuery.WordRecord>();
		}
		return BookWordQuery.queryByUnit(database, bookId, flags);
	}

	public List<Integer> getIdList(int bookId) {
		if (!ensureOpen()) {
			return new ArrayList<Integer>(0);
		}
		return BookWordQuery.queryUnitIds(database, bookId);
	}

	/**
	 * The returned path points at a file BlockDao has just written, replacing any earlier copy.
	 */
	public String getAudioPath(int blockId) {
		if (!ensureOpen()) {
			return null;
		}
		return BlockDao.getAudioPath(database, blockId);
	}

	public List<GrammarQuery.GrammarRecord> getQuestions(int labelId, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return GrammarQuery.queryByBook(database, labelId, flags);
	}

	public boolean hasQuestions(int bookId) {
		if (!ensureOpen()) {
			return false;
		}
		return GrammarQuery.hasBook(database, bookId);
	}

	public String getQuestionText(int grammarId, long flags) {
		if (!ensureOpen()) {
			return "";
		}
		return GrammarQuery.loadContent(database, grammarId, flags);
	}

	public BookDao.Book getEntryByKey(String field, long flags) {
		if (!ensureOpen()) {
			return null;
		}
		return BookDao.queryByResource(database, field, flags);
	}

	/**
	 * Returns true at once if already opened. Otherwise it opens the file read-only and reads its
	 * version. A failed open is reported and leaves opened false, so every later call tries again.
	 */
	@SuppressLint("NewApi")
	private boolean ensureOpen() {
		if (opened) {
			return true;
		}
		String path = getDictDir() + getDbFileName();
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		try {
			// SDK 15 and below use the overload without an error handler. Newer SDKs pass
			// DbCorruptionHandler, and @SuppressLint silences the lint warning for that newer
			// call.
			if (Build.VERSION.SDK_INT <= 15) {
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			} else {
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, new DbCorruptionHandler());
			}
			version = database.getVersion();
		} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString(),
					"error_report_db", "error_db_key_book");
			return false;
		}
		// Set only after both the open and the version read succeed.
		opened = true;
		return true;
	}

}
