/*
 * Reads rows of the unit table into UnitInfo objects, either one row by _id or every row sharing a
 * book_id. Callers pass a mask of FLAG_ constants. buildColumns turns the mask into the projected
 * column list, and readUnit fills only the fields whose columns appear in that list. The sections
 * column holds a blob that goes through BlobCodec and is then parsed as a JSON array of
 * SectionInfo. Query and parse errors are reported through Analytics and not thrown, so callers
 * see null, an empty or partial list, or a unit with null sections.
 */
package com.kk.yingyu100.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.BlobCodec;
import com.kk.yingyu100.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitDao {

    // Unit info
    static public class UnitInfo {
        public int id;
        public String name;
        public int sequence;
        public int bookId;
        public String pageStart;
        public SectionInfo[] sections;
        public byte[] wordAudio;
        public String wordAudioUri;
        public int displayMode;
    }
    /**
     * One element of the decoded sections array, read from the keys sid, sn, ssn and pst; readUnit
     * needs all four keys in every element.
     */
    static public class SectionInfo {
        public int sectionId;
        public String sectionName;
        public String subSectionName;
        public String pageStart;
    }
    public static final long MODE_FIRST = 0x1;
    public static final long MODE_SECOND = 0x2;
    public static final long MODE_THIRD = 0x3;

    public static final long FLAG_ID            = 0x1;
    public static final long FLAG_NAME          = 0x2;
    public static final long FLAG_SEQUENCE      = 0x4;
    public static final long FLAG_BOOK_ID       = 0x8;
    public static final long FLAG_PAGE_START    = 0x10;
    public static final long FLAG_WORD_AUDIO    = 0x20;
    public static final long FLAG_WORD_AUDIO_URI    = 0x40;

    public static final long FLAG_SECTIONS      = 0x80;
    public static final long FLAG_DISPLAY_MODE  = 0x100;

    /**
     * The int literal 0xFFFFFFFF is -1, which widens to a long with every bit set, so this mask
     * selects every column buildColumns knows.
     */
    public static final long FLAG_ALL           = 0xFFFFFFFF;

    private static final String TABLE_NAME = "unit";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_SEQUENCE = "sequence";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_PAGE_START = "page_start";
    private static final String COLUMN_SECTIONS = "sections";
    private static final String COLUMN_WORD_AUDIO = "word_audio";
    private static final String COLUMN_WORD_AUDIO_URI = "word_audio_uri";
    private static final String COLUMN_DISPLAY_MODE = "display_mode";

    /**
     * Returns the unit whose _id equals unitId, or null when no row matches or the query throws.
     * FLAG_ID is forced on, so the result always carries its id, which readUnit also logs on
     * errors. The id is an int, so putting it straight into the where clause needs no quoting. The
     * cursor is closed in finally on every path.
     */
    static UnitInfo queryUnit(SQLiteDatabase db, int unitId, long flags) {
        Cursor cursor = null;
        UnitInfo unit = null;

        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);

        String whereClause = COLUMN_ID + "=" + unitId;

        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    whereClause, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                unit = readUnit(columns, cursor);
            }
        }catch (Exception e){
            // A fresh Throwable's first stack element is this method itself, giving the file and
            // line for the report.
            StackTraceElement sts[] = new Throwable().getStackTrace();
            Analytics.reportError(sts[0].getFileName() + ":" + sts[0].getLineNumber(),
                    e.toString() + " database:" + db.getPath(),
                    "error_report_db",
                    "error_db_key_book");
        }
        finally {
            if (cursor != null) cursor.close();
        }

        return unit;
    }

    /**
     * Never returns null: the result is an empty list when nothing matches or the query fails.
     * Rows come in whatever order the query yields, since no ORDER BY is given. If something
     * throws after some rows were read, the units built so far are returned.
     */
    static List<UnitInfo> queryUnitsByBook(SQLiteDatabase db, int bookId, long flags){
        Cursor cursor = null;
        List<UnitInfo> units = new ArrayList<UnitInfo>(0);

        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);

        String whereClause = COLUMN_BOOK_ID + "=" + bookId;

        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    whereClause, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                units = new ArrayList<UnitInfo>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    UnitInfo unit = readUnit(columns, cursor);
                    units.add(unit);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            StackTraceElement sts[] = new Throwable().getStackTrace();
            Analytics.reportError(sts[0].getFileName() + ":" + sts[0].getLineNumber(),
                    e.toString() + " database:" + db.getPath(),
                    "error_report_db",
                    "error_db_key_book");
        }
        finally {
            if (cursor != null) cursor.close();
        }

        return units;
    }

    /**
     * The caller must have positioned the cursor on a row. Column indexes are looked up by name,
     * so the order of columns does not matter.
     */
    private static UnitInfo readUnit(List<String> columns, Cursor cursor) {
        UnitInfo unit = new UnitInfo();

        if (columns.contains(COLUMN_ID)) {
            unit.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_NAME)) {
            unit.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            if(unit.name==null){
                unit.name = "";
            }
        }
        if (columns.contains(COLUMN_SEQUENCE)) {
            unit.sequence = cursor.getInt(cursor.getColumnIndex(COLUMN_SEQUENCE));
        }
        if (columns.contains(COLUMN_BOOK_ID)) {
            unit.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
        }
        if (columns.contains(COLUMN_PAGE_START)) {
            unit.pageStart = cursor.getString(cursor.getColumnIndex(COLUMN_PAGE_START));
            if (unit.pageStart == null) {
                unit.pageStart = "";
            }
        }

        if(columns.contains(COLUMN_SECTIONS)){
            byte[] sectionsJsonBlob = cursor.getBlob(cursor.getColumnIndex(COLUMN_SECTIONS));

            // The string stays empty for a null blob or one under 16 bytes. An empty string makes
            // JSONArray throw, so sections is left null and the error is reported.
            String sectionsStr = "";
            if(sectionsJsonBlob!=null){
                // only whole 16-byte blocks are decoded
                int count = 16*(sectionsJsonBlob.length/16);
                // Example: a 37-byte blob gives count 32, so its last 5 bytes are ignored; a
                // 10-byte blob gives 0.
                if (count >= 16) {
                    sectionsStr = BlobCodec.decode(sectionsJsonBlob,count);
                    if (sectionsStr == null) {
                        sectionsStr = "";
                    }
                }
            }
            try {
                JSONArray jsonSections = new JSONArray(sectionsStr);
                int count = jsonSections.length();
                SectionInfo[] sections = new SectionInfo[count];
                // The array is attached before it is filled. If one element lacks a key, the
                // earlier entries are kept and the rest stay null. For example, with three
                // sections and the second missing pst, only sections[0] is set.
                unit.sections = sections;
                for(int i = 0 ; i < count; ++ i){
                    SectionInfo sec = new SectionInfo();
                    JSONObject section = jsonSections.getJSONObject(i);
                    sec.sectionId = section.getInt("sid");
                    sec.sectionName = section.getString("sn");
                    sec.subSectionName = section.getString("ssn");
                    sec.pageStart = section.getString("pst");
                    sections[i] = sec;
                }
            }catch (Exception e){
                StackTraceElement[] elements = new Throwable().getStackTrace();
                String errLocation = elements[0].getFileName()+":"+elements[0].getLineNumber();
                String errorMessage = e.toString();
                LogUtils.log(errorMessage+" unitId:"+unit.id);
                Analytics.reportError(errLocation, errorMessage,
                        "error_report_db",
                        "error_db_key_book");
            }
        }
        if (columns.contains(COLUMN_WORD_AUDIO_URI)) {
            unit.wordAudioUri = cursor.getString(cursor.getColumnIndex(COLUMN_WORD_AUDIO_URI));
            if (unit.wordAudioUri == null) {
                unit.wordAudioUri = "";
            }
        }

        if (columns.contains(COLUMN_DISPLAY_MODE)) {
            unit.displayMode = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_MODE));
        }

        // Unlike the string columns, a NULL blob gets no empty default and stays null.
        if (columns.contains(COLUMN_WORD_AUDIO)) {
            unit.wordAudio = cursor.getBlob(cursor.getColumnIndex(COLUMN_WORD_AUDIO));
        }
        return unit;
    }

    /**
     * Maps each set flag to one column name in a fixed order and ignores undefined bits. Example:
     * FLAG_NAME | FLAG_SECTIONS is 0x82. With FLAG_ID added it becomes 0x83, which gives [_id,
     * name, sections].
     */
    private static List<String> buildColumns(long flags) {
        List<String> columns = new LinkedList<String>();

        if ((flags & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((flags & FLAG_NAME) != 0) {
            columns.add(COLUMN_NAME);
        }
        if ((flags & FLAG_SEQUENCE) != 0) {
            columns.add(COLUMN_SEQUENCE);
        }
        if ((flags & FLAG_BOOK_ID) != 0) {
            columns.add(COLUMN_BOOK_ID);
        }
        if ((flags & FLAG_PAGE_START) != 0) {
            columns.add(COLUMN_PAGE_START);
        }
        if((flags & FLAG_SECTIONS) != 0){
            columns.add(COLUMN_SECTIONS);
        }
        if ((flags & FLAG_WORD_AUDIO) != 0) {
            columns.add(COLUMN_WORD_AUDIO);
        }

        if ((flags & FLAG_WORD_AUDIO_URI) != 0) {
            columns.add(COLUMN_WORD_AUDIO_URI);
        }
        if ((flags & FLAG_DISPLAY_MODE) != 0) {
            columns.add(COLUMN_DISPLAY_MODE);
        }

        return columns;
    }

}
