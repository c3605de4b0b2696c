/*
 * Reads rows of the book_word table from a caller-supplied SQLiteDatabase into WordRecord objects:
 * all words of one unit, the unit ids of one book, or one word whose audio blob is written to a
 * file. A bit mask chooses the columns. columnsFor turns the mask into column names, those names
 * become the query projection, and readWordRecord fills only the fields whose names are in that
 * list. Each method closes its cursor, reports any exception through Analytics and then returns an
 * empty or partial list or an empty string instead of throwing.
 */
package com.kk.yingyu100.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.BlobCodec;
import com.kk.yingyu100.utils.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookWordQuery {

    /**
     * Each flag below is one bit of the mask read by columnsFor, except FLAG_AUDIO_URI, which is
     * the union of FLAG_AUDIO_ST and FLAG_EVO. Because columnsFor tests it with a nonzero AND, a
     * mask holding either of those bits also selects audio_uri, so a mask of 32 yields both evo
     * and audio_uri.
     */
    public static final long FLAG_ID = 1;
    public static final long FLAG_BOOK_ID = FLAG_ID << 1; // 2
    public static final long FLAG_UNIT_ID = FLAG_BOOK_ID << 1; // 4
    public static final long FLAG_WORD = FLAG_UNIT_ID << 1; // 8
    public static final long FLAG_DETAIL = FLAG_WORD << 1; // 16
    public static final long FLAG_EVO = FLAG_DETAIL << 1; // 32
    public static final long FLAG_AUDIO_ST = FLAG_EVO << 1; // 64
    public static final long FLAG_AUDIO_URI = FLAG_AUDIO_ST | FLAG_EVO; // 96
    public static final long FLAG_AUDIO = FLAG_AUDIO_ST << 1; // 128
    /**
     * All 64 bits are set, so every flag test in columnsFor passes and every flagged column is
     * selected.
     */
    public static final long FLAG_ALL = 0xFFFFFFFFFFFFFFFFL;

    private static final String TABLE_NAME = "book_word";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_UNIT_ID = "unit_id";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_DETAIL = "detail";
    private static final String COLUMN_EVO = "evo";
    private static final String COLUMN_AUDIO_ST = "audio_st";
    private static final String COLUMN_SEQUENCE = "sequence";
    private static final String COLUMN_AUDIO_URI = "audio_uri";
    private static final String COLUMN_AUDIO = "audio";

    /**
     * Writes the audio blob of one word into StoragePaths.VOICE_DIR under a name derived from its
     * audio_uri. Returns that uri, or "" when there is no row, no audio blob, or any exception.
     */
    static String saveAudioToFile(final SQLiteDatabase db, final int wordId) {

        // The mask 96 | 128 = 224 sets the evo, audio_st and audio bits, so four columns are read
        // (evo, audio_st, audio_uri, audio), though only audioUri and audio are used below.
        List<String> columnNames = BookWordQuery.columnsFor(FLAG_AUDIO_URI | FLAG_AUDIO);
        String[] columnStrings = columnNames.toArray(new String[0]);
        // The id is concatenated straight into the selection text, which is why no selection
        // arguments are passed.
        String selection = COLUMN_ID + "=" + wordId;

        Cursor c = null;
        String audioUri = "";
        try {
            c = db.query(TABLE_NAME, columnStrings, selection, null, null, null, null);
            // The getCount guard makes sure moveToFirst lands on a row; when no row matches, the
            // method returns the initial "".
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                BookWordQuery.WordRecord word = BookWordQuery.readWordRecord(
                        columnNames, c);

                // The voice directory is created whenever a row exists, even if that row then
                // turns out to have no audio.
                File fileDir = new File(StoragePaths.VOICE_DIR);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                if (word != null && word.audio != null) {
                    // The file name is derived from the row's audio_uri and appended to VOICE_DIR;
                    // FileOutputStream replaces any existing file of that name. The method returns
                    // the uri, not this path.
                    String filePath = StoragePaths.VOICE_DIR
                            + AppUtils.getFileName(word.audioUri);
                    InputStream is = new ByteArrayInputStream(word.audio);
                    FileOutputStream fos = new FileOutputStream(
                            filePath);
                    // Copies the in-memory blob in 32 KiB chunks; read returns -1 once every byte
                    // has been handed out.
                    byte[] buffer = new byte[8192 * 4];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    // The uri is recorded only after the write and the closes succeed, so a
                    // failure part way through leaves "" as the result.
                    audioUri = word.audioUri;
                }
            }
        } catch (Exception e) {
            // Element 0 of a freshly created Throwable's trace is this method at this line, so the
            // report names this file and line as the location.
            StackTraceElement stackTraceElem = new Throwable().getStackTrace()[0];
            StringBuilder sb = new StringBuilder();
            sb.append(stackTraceElem.getFileName()).append(":").append(
                    stackTraceElem.getLineNumber());
            Analytics.reportError(sb.toString(), e.toString(),
                    "error_report_db", "error_db_key_book");
            // Returning here still runs the finally block, so the cursor is closed on the error
            // path too.
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return audioUri;
    }

    /**
     * Returns one WordRecord for each row whose unit_id equals id, in cursor order, with only the
     * masked fields filled; _id is always added to the mask. With no match the list is empty, and
     * after an exception it keeps the rows read before the failure.
     */
    static List<WordRecord> queryByUnit(final SQLiteDatabase db, final int id, long flag) {

        flag |= FLAG_ID;
        List<String> columnNames = BookWordQuery.columnsFor(flag);
        List<WordRecord> words = new ArrayList<>(0);

        String[] columnStrings = columnNames.toArray(new String[0]);
        String selection = COLUMN_UNIT_ID + "=" + id;
        WordRecord word = null;

        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columnStrings, selection, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                // Reads the first row, then advances until isLast; the getCount guard above is
                // needed because an empty cursor has no first row to read.
                for (c.moveToFirst(); ; c.moveToNext()) {
                    word = BookWordQuery.readWordRecord(columnNames, c);
                    words.add(word);
                    if (c.isLast()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElem = new Throwable().getStackTrace()[0];
            StringBuilder sb = new StringBuilder();
            sb.append(stackTraceElem.getFileName()).append(":").append(
                    stackTraceElem.getLineNumber());
            // Unlike the other two methods, this report adds the database path to the error text.
            Analytics.reportError(sb.toString(),
                    e.toString() + " database:" + db.getPath(), "error_report_db", "error_db_key_book");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return words;
    }

    /**
     * Returns the unit ids for one book_id, one entry per distinct unit, because the selection
     * fixes book_id and the query groups by unit_id and book_id. For example, rows with unit ids
     * 3, 3 and 5 give one entry each for 3 and 5. The list is empty on no rows or an error.
     */
    static List<Integer> queryUnitIds(final SQLiteDatabase db, final int id) {
        List<String> columnNames = BookWordQuery.columnsFor(FLAG_UNIT_ID);
        List<Integer> units = new ArrayList<>(0);

        String[] columnStrings = columnNames.toArray(new String[0]);
        String selection = COLUMN_BOOK_ID + "=" + id;
        WordRecord word = null;

        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columnStrings, selection, null, COLUMN_UNIT_ID + "," + COLUMN_BOOK_ID, null, null);
            if (c != null && c.getCount() > 0) {
                for (c.moveToFirst(); ; c.moveToNext()) {
                    word = BookWordQuery.readWordRecord(columnNames, c);
                    // Only unit_id was projected, so every other field of the record keeps its
                    // default value.
                    units.add(word.unitId);
                    if (c.isLast()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElem = new Throwable().getStackTrace()[0];
            StringBuilder sb = new StringBuilder();
            sb.append(stackTraceElem.getFileName()).append(":").append(
                    stackTraceElem.getLineNumber());
            Analytics.reportError(sb.toString(), e.toString(),
                    "error_report_db", "error_db_key_book");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return units;
    }

    /**
     * Fills a WordRecord from the cursor's current row, reading only the columns named in names;
     * the other fields stay 0 or null. Selected text columns that are SQL NULL become "", while
     * audio may stay null.
     */
    private static WordRecord readWordRecord(final List<String> names, final Cursor c) {
        WordRecord word = new WordRecord();
        if (names.contains(COLUMN_ID)) {
            word.id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }
        if (names.contains(COLUMN_BOOK_ID)) {
            word.bookId = c.getInt(c.getColumnIndex(COLUMN_BOOK_ID));
        }
        if (names.contains(COLUMN_UNIT_ID)) {
            word.unitId = c.getInt(c.getColumnIndex(COLUMN_UNIT_ID));
        }
        if (names.contains(COLUMN_WORD)) {
            word.word = c.getString(c.getColumnIndex(COLUMN_WORD));
            if (word.word == null) {
                word.word = "";
            }
        }
        if (names.contains(COLUMN_DETAIL)) {
            byte[] detail = c.getBlob(c.getColumnIndex(COLUMN_DETAIL));
            if (detail != null) {
                // For example, a 37-byte blob gives blen 32, so decode is called with length 32. A
                // 10-byte blob gives 0 and is not decoded, so detail ends up as "".
                int blen = detail.length;
                blen = (blen / 16) * 16; // fix the input strings to have a
                // length that is a
                // multiple of 16.
                if (blen >= 16) {
                    String decrypted = BlobCodec.decode(detail, blen);
                    word.detail = decrypted;
                }
            }
            if (word.detail == null) {
                word.detail = "";
            }
        }
        if (names.contains(COLUMN_EVO)) {
            word.evo = c.getString(c.getColumnIndex(COLUMN_EVO));
            if (word.evo == null) {
                word.evo = "";
            }
            // The trim comes after the null check, so a NULL evo yields "" instead of failing.
            word.evo = word.evo.trim();
        }
        if (names.contains(COLUMN_AUDIO_ST)) {
            word.audioSt = c.getInt(c.getColumnIndex(COLUMN_AUDIO_ST));
        }
        if (names.contains(COLUMN_AUDIO_URI)) {
            word.audioUri = c.getString(c
                    .getColumnIndex(COLUMN_AUDIO_URI));
            if (word.audioUri == null) {
                word.audioUri = "";
            }
        }
        if (names.contains(COLUMN_AUDIO)) {
            // The blob stays null when the column is NULL; saveAudioToFile checks for this before
            // writing.
            word.audio = c.getBlob(c.getColumnIndex(COLUMN_AUDIO));
        }
        return word;
    }

    /**
     * Builds the projection in a fixed order by testing each flag with a nonzero AND, so a mask of
     * 0 gives an empty list. sequence has no flag and is never selected here.
     */
    private static List<String> columnsFor(final long flag) {
        List<String> names = new LinkedList<>();
        if ((flag & FLAG_ID) != 0) {
            names.add(COLUMN_ID);
        }
        if ((flag & FLAG_BOOK_ID) != 0) {
            names.add(COLUMN_BOOK_ID);
        }
        if ((flag & FLAG_UNIT_ID) != 0) {
            names.add(COLUMN_UNIT_ID);
        }
        if ((flag & FLAG_WORD) != 0) {
            names.add(COLUMN_WORD);
        }
        if ((flag & FLAG_DETAIL) != 0) {
            names.add(COLUMN_DETAIL);
        }
        if ((flag & FLAG_EVO) != 0) {
            names.add(COLUMN_EVO);
        }
        if ((flag & FLAG_AUDIO_ST) != 0) {
            names.add(COLUMN_AUDIO_ST);
        }
        if ((flag & FLAG_AUDIO_URI) != 0) {
            names.add(COLUMN_AUDIO_URI);
        }
        if ((flag & FLAG_AUDIO) != 0) {
            names.add(COLUMN_AUDIO);
        }
        return names;
    }

    /**
     * Holds one book_word row; which fields carry data depends on the mask that was used to read
     * it.
     */
    public static class WordRecord {
        public int id;
        public int bookId;
        public int unitId;
        public String word;
        public String detail;
        public String evo;
        public int audioSt;
        public byte[] audio;
        public String audioUri;
    }

}
