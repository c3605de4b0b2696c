/*
 * Reads rows of the block table from an open SQLite database into Block objects, including
 * sentences decoded from a blob column. Callers pass a bit mask of FLAG_ constants:
 * getColumnsForFlags turns it into the column projection, and readBlock fills only the fields
 * whose columns were requested, so other fields keep Java defaults. Every query forces FLAG_ID and
 * closes its cursor in finally. On any exception a query reports the database path through
 * Analytics and returns what it has instead of throwing. getAudioPath differs: it copies one row's
 * audio blob out to a file.
 */
package com.kk.yingyu100.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.BlobCodec;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockDao {

	/**
	 * Each flag is the previous one shifted left once, so FLAG_ID is 1, FLAG_NAME 2, FLAG_BOOK_ID
	 * 4 and so on up to FLAG_TYPE at 1 << 15. Callers OR them together, and a new flag must also
	 * be mapped to its column in getColumnsForFlags.
	 */
	public static final long FLAG_ID = 1;
	public static final long FLAG_NAME = FLAG_ID << 1;
	public static final long FLAG_BOOK_ID = FLAG_NAME << 1;
	public static final long FLAG_BOOK_NAME = FLAG_BOOK_ID << 1;
	public static final long FLAG_UNIT_ID = FLAG_BOOK_NAME << 1;
	public static final long FLAG_UNIT_NAME = FLAG_UNIT_ID << 1;
	public static final long FLAG_UNIT_PAGE_START = FLAG_UNIT_NAME << 1;
	public static final long FLAG_SECTION_NAME = FLAG_UNIT_PAGE_START << 1;
	public static final long FLAG_SEQUENCE = FLAG_SECTION_NAME << 1;
	public static final long FLAG_AUDIO = FLAG_SEQUENCE << 1;
	public static final long FLAG_SENTENCES = FLAG_AUDIO << 1;
	public static final long FLAG_SECTION_ID = FLAG_SENTENCES << 1;
	public static final long FLAG_AUDIO_URI = FLAG_SECTION_ID << 1;
	public static final long FLAG_PAGE_START = FLAG_AUDIO_URI << 1;
	public static final long FLAG_GROUP_NAME = FLAG_PAGE_START << 1;
	public static final long FLAG_TYPE = FLAG_GROUP_NAME << 1;

	/**
	 * These names serve both as projection entries and as the keys readBlock looks for in that
	 * projection list, so renaming one constant changes both the query and the read.
	 */
	private static final String TABLE_BLOCK = "block";
	private static final String COL_ID = "_id"; // int
	private static final String COL_NAME = "name"; // text
	private static final String COL_BOOK_ID = "book_id"; // int
	private static final String COL_BOOK_NAME = "book_name"; // text
	private static final String COL_UNIT_ID = "unit_id"; // int
	private static final String COL_UNIT_NAME = "unit_name"; // text
	private static final String COL_PAGE_START = "page_start";
	private static final String COL_UNIT_PAGE_START = "unit_page_start";
	private static final String COL_SECTION_ID = "section_id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_SECTION_NAME = "section_name";
	private static final String KEY_SECTION_SEQUENCE = "section_sequence";
	private static final String KEY_SEQUENCE = "sequence";
	private static final String KEY_AUDIO = "audio";
	private static final String KEY_SENTENCES = "sentences";
	private static final String KEY_AUDIO_URI = "audio_uri";
	private static final String KEY_GROUP_NAME = "group_name";

	/**
	 * Returns the unit's blocks as an ArrayList ordered by section_sequence, then sequence. An
	 * empty list means either no rows or a failed query; the caller cannot tell which.
	 */
	static List<Block> getBlocksByUnit(SQLiteDatabase db, int unitId, long flags) {
		// Forcing FLAG_ID means every returned Block carries its row id, whatever the caller asked
		// for.
		flags |= FLAG_ID;
		List<String> cols = getColumnsForFlags(flags);
		List<Block> list = new ArrayList<BlockDao.Block>();
		String where = COL_UNIT_ID + "=" + unitId;
		Cursor c = null;
		try {
			c = db.query(TABLE_BLOCK, cols.toArray(new String[0]), where, null, null, null, KEY_SECTION_SEQUENCE + " ASC, " + KEY_SEQUENCE + " ASC");
			// A null or empty cursor skips the loop. moveToFirst is needed because a fresh cursor
			// sits before the first row.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					list.add(readBlock(cols, c));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// Element 0 of a new Throwable's trace is this line, so the report names this catch
			// site, not the place where the exception arose.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String pos = element.getFileName() + ":" + element.getLineNumber();
			Analytics.reportError(pos, e.toString() + " database:" + db.getPath(),
					"error_report_db", "error_db_key_book");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Works like getBlocksByUnit, but filters by section, sorts by sequence only and returns a
	 * LinkedList.
	 */
	static List<Block> getBlocksBySection(SQLiteDatabase db, int sectionId, long flags) {
		flags |= FLAG_ID;
		List<String> cols = getColumnsForFlags(flags);
		List<Block> list = new LinkedList<BlockDao.Block>();
		String where = COL_SECTION_ID + "=" + sectionId;
		Cursor c = null;
		try {
			c = db.query(TABLE_BLOCK, cols.toArray(new String[0]), where, null, null, null, KEY_SEQUENCE + " ASC");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					list.add(readBlock(cols, c));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String pos = element.getFileName() + ":" + element.getLineNumber();
			Analytics.reportError(pos, e.toString() + " database:" + db.getPath(),
					"error_report_db", "error_db_key_book");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Never returns null. With no matching row or on a query error it returns a fresh Block with
	 * default fields (id 0, strings null), so callers must check id rather than null.
	 */
	static Block getBlockById(SQLiteDatabase db, int blockId, long flags) {
		flags |= FLAG_ID;
		List<String> cols = getColumnsForFlags(flags);
		String where = COL_ID + "=" + blockId;
		Cursor c = null;
		Block block = new Block();
		try {
			c = db.query(TABLE_BLOCK, cols.toArray(new String[0]), where, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// Only the first row is read, even if several match.
				block = readBlock(cols, c);
			}
		} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String pos = element.getFileName() + ":" + element.getLineNumber();
			Analytics.reportError(pos, e.toString() + " database:" + db.getPath(),
					"error_report_db", "error_db_key_book");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return block;
	}

	/**
	 * Writes one block's audio blob into StoragePaths.VOICE_DIR, under the name
	 * AppUtils.getFileName derives from its audio_uri, replacing any file of that name, and
	 * returns the path. Returns null when no row matches or any step fails.
	 */
	static String getAudioPath(SQLiteDatabase db, int blockId) {
		String where = COL_ID + "=" + blockId;
		Cursor c = null;
		try {
			c = db.query(TABLE_BLOCK, new String[] { KEY_AUDIO_URI, KEY_AUDIO }, where, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				String uri = c.getString(c.getColumnIndex(KEY_AUDIO_URI));
				byte[] audio = c.getBlob(c.getColumnIndex(KEY_AUDIO));
				String dirPath = StoragePaths.VOICE_DIR;
				File audioDir = new File(dirPath);
				// The result of mkdirs is not checked. If it fails, the FileOutputStream below
				// throws and the method returns null.
				if (!audioDir.exists()) {
					audioDir.mkdirs();
				}
				String name = AppUtils.getFileName(uri);
				String path = dirPath + name;
				// A null audio column makes ByteArrayInputStream throw, which lands in the catch
				// and yields null.
				InputStream in = new ByteArrayInputStream(audio);
				OutputStream out = new FileOutputStream(path);
				// Copies in 32 KiB chunks. read returns -1 once the whole array has been consumed.
				byte[] buffer = new byte[1024 * 32];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
				return path;
			}
		} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String pos = element.getFileName() + ":" + element.getLineNumber();
			Analytics.reportError(pos, e.toString() + " database:" + db.getPath(),
					"error_report_db", "error_db_key_book");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Fills a Block from the cursor's current row, touching only fields whose column is in cols.
	 * Text columns map SQL NULL to an empty string.
	 */
	private static Block readBlock(List<String> cols, Cursor c) {
		Block block = new Block();
		if (cols.contains(COL_ID)) {
			block.id = c.getInt(c.getColumnIndex(COL_ID));
		}
		if (cols.contains(COL_NAME)) {
			block.name = c.getString(c.getColumnIndex(COL_NAME));
			if (block.name == null) {
				block.name = "";
			}
		}
		if (cols.contains(COL_BOOK_ID)) {
			block.bookId = c.getInt(c.getColumnIndex(COL_BOOK_ID));
		}
		if (cols.contains(COL_BOOK_NAME)) {
			block.bookName = c.getString(c.getColumnIndex(COL_BOOK_NAME));
			if (block.bookName == null) {
				block.bookName = "";
			}
		}
		if (cols.contains(COL_UNIT_ID)) {
			block.unitId = c.getInt(c.getColumnIndex(COL_UNIT_ID));
		}
		if (cols.contains(COL_UNIT_NAME)) {
			block.unitName = c.getString(c.getColumnIndex(COL_UNIT_NAME));
			if (block.unitName == null) {
				block.unitName = "";
			}
		}
		if (cols.contains(COL_UNIT_PAGE_START)) {
			block.unitPageStart = c.getInt(c.getColumnIndex(COL_UNIT_PAGE_START));
		}
		if (cols.contains(COL_PAGE_START)) {
			block.pageStart = c.getString(c.getColumnIndex(COL_PAGE_START));
			if (block.pageStart == null) {
				block.pageStart = "";
			}
		}
		if (cols.contains(COL_SECTION_ID)) {
			block.sectionId = c.getInt(c.getColumnIndex(COL_SECTION_ID));
		}
		if (cols.contains(KEY_TYPE)) {
			block.type = c.getInt(c.getColumnIndex(KEY_TYPE));
		}
		if (cols.contains(KEY_SECTION_NAME)) {
			block.sectionName = c.getString(c.getColumnIndex(KEY_SECTION_NAME));
			if (block.sectionName == null) {
				block.sectionName = "";
			}
		}
		if (cols.contains(KEY_SEQUENCE)) {
			block.sequence = c.getInt(c.getColumnIndex(KEY_SEQUENCE));
		}
		if (cols.contains(KEY_AUDIO)) {
			block.audio = c.getBlob(c.getColumnIndex(KEY_AUDIO));
		}
		if (cols.contains(KEY_AUDIO_URI)) {
			block.audioUri = c.getString(c.getColumnIndex(KEY_AUDIO_URI));
			if (block.audioUri == null) {
				block.audioUri = "";
			}
		}
		if (cols.contains(KEY_GROUP_NAME)) {
			block.groupName = c.getString(c.getColumnIndex(KEY_GROUP_NAME));
			if (block.groupName == null) {
				block.groupName = "";
			}
		}
		// The blob goes through BlobCodec and is then parsed as a JSON array of objects with keys
		// c, e and st.
		if (cols.contains(KEY_SENTENCES)) {
			byte[] sentences = c.getBlob(c.getColumnIndex(KEY_SENTENCES));
			String data = "";
			if (sentences != null) {
				// only whole 16-byte blocks are decoded
				int len = sentences.length;
				// Example: a 40-byte blob is cut to 32 bytes. A 10-byte blob gives 0, so decoding
				// is skipped and data stays empty.
				len = len / 16 * 16;
				if (len >= 16) {
					data = BlobCodec.decode(sentences, len);
					if (data == null) {
						data = "";
					}
				}
			}
			// An empty or unparsable string makes the JSONArray constructor throw, so
			// block.sentences stays null rather than empty. If one element fails, the array keeps
			// its full length and that slot and all later slots stay null.
			try {
				JSONArray array = new JSONArray(data);
				int len = array.length();
				block.sentences = new Sentence[len];
				for (int i = 0; i < len; i++) {
					Sentence sentence = new Sentence();
					JSONObject json = array.getJSONObject(i);
					// getString and getLong throw on a missing key, so an element lacking c, e or
					// st ends parsing there.
					sentence.chinese = json.getString("c");
					if (sentence.chinese == null) {
						sentence.chinese = "";
					}
					sentence.english = json.getString("e");
					if (sentence.english == null) {
						sentence.english = "";
					}
					sentence.startTime = json.getLong("st");
					block.sentences[i] = sentence;
				}
			} catch (Exception e) {
				StackTraceElement element = new Throwable().getStackTrace()[0];
				String pos = element.getFileName() + ":" + element.getLineNumber();
				String msg = e.toString();
				// The log line carries the block id so the bad row can be found. Catching here
				// keeps a parse failure from aborting the caller's row loop.
				LogUtils.log(msg + " PageId:" + block.id);
				Analytics.reportError(pos, msg, "error_report_db", "error_db_key_book");
			}

		}
		return block;
	}

	/**
	 * Maps each set bit to its column name; bits above FLAG_TYPE are ignored. The list order does
	 * not matter because readBlock finds columns by name. Example: FLAG_NAME | FLAG_AUDIO plus the
	 * forced FLAG_ID gives [_id, name, audio].
	 */
	private static List<String> getColumnsForFlags(long flags) {
		List<String> list = new LinkedList<String>();
		if ((flags & FLAG_ID) != 0) {
			list.add(COL_ID);
		}
		if ((flags & FLAG_NAME) != 0) {
			list.add(COL_NAME);
		}
		if ((flags & FLAG_BOOK_ID) != 0) {
			list.add(COL_BOOK_ID);
		}
		if ((flags & FLAG_BOOK_NAME) != 0) {
			list.add(COL_BOOK_NAME);
		}
		if ((flags & FLAG_UNIT_ID) != 0) {
			list.add(COL_UNIT_ID);
		}
		if ((flags & FLAG_UNIT_NAME) != 0) {
			list.add(COL_UNIT_NAME);
		}
		if ((flags & FLAG_UNIT_PAGE_START) != 0) {
			list.add(COL_UNIT_PAGE_START);
		}
		if ((flags & FLAG_PAGE_START) != 0) {
			list.add(COL_PAGE_START);
		}
		if ((flags & FLAG_SECTION_NAME) != 0) {
			list.add(KEY_SECTION_NAME);
		}
		if ((flags & FLAG_SEQUENCE) != 0) {
			list.add(KEY_SEQUENCE);
		}
		if ((flags & FLAG_AUDIO) != 0) {
			list.add(KEY_AUDIO);
		}
		if ((flags & FLAG_SENTENCES) != 0) {
			list.add(KEY_SENTENCES);
		}
		if ((flags & FLAG_SECTION_ID) != 0) {
			list.add(COL_SECTION_ID);
		}
		if ((flags & FLAG_TYPE) != 0) {
			list.add(KEY_TYPE);
		}
		if ((flags & FLAG_AUDIO_URI) != 0) {
			list.add(KEY_AUDIO_URI);
		}
		if ((flags & FLAG_GROUP_NAME) != 0) {
			list.add(KEY_GROUP_NAME);
		}
		return list;
	}

	/**
	 * Plain holder filled by readBlock. Fields whose flag was not requested stay at Java defaults,
	 * so a null string means the column was not loaded, while an empty one means it was loaded and
	 * was SQL NULL.
	 */
	public static class Block {
		public int id;
		public String name;
		public int bookId;
		public String bookName;
		public int unitId;
		public String unitName;
		public int unitPageStart;
		public String pageStart;
		public int sectionId;
		public String sectionName;
		public int sequence;
		public byte[] audio;
		/**
		 * Null when sentences were not requested or their blob could not be decoded and parsed.
		 */
		public Sentence[] sentences;
		public int type;
		public String audioUri;
		public String groupName;
	}

	/**
	 * One entry of the decoded sentences JSON: chinese comes from key c, english from e and
	 * startTime from st.
	 */
	public static class Sentence {
		public String chinese;
		public String english;
		public long startTime;
	}

}
