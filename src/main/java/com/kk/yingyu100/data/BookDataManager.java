/*
 * Routes book-database lookups through the inherited TaskExecutor and hands each result to
 * postResult together with a caller-chosen cookie. Each public request method packs its arguments
 * into an Object array and calls submit with an operation constant, the shared RequestHandler,
 * that array and the callback; nothing is submitted when the callback is null.
 * RequestHandler.handle switches on the task type and unpacks the array in the same order with
 * matching Integer, Long or String casts. The chosen loader then queries the DictionaryDb opened
 * under one fixed name, shapes the rows into screen-specific list items, and posts the cookie,
 * task.arg2 and the result.
 */
package com.kk.yingyu100.data;

import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.kk.yingyu100.activity.BookCatalogActivity;
import com.kk.yingyu100.activity.BookDownloadActivity;
import com.kk.yingyu100.activity.CameraActivity;
import com.kk.yingyu100.activity.PageActivity;
import com.kk.yingyu100.activity.UnitCatalogActivity;
import com.kk.yingyu100.activity.UnitCatalogHeightActivity;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.BlockDao.Block;
import com.kk.yingyu100.book.db.BookDao.Book;
import com.kk.yingyu100.book.db.GrammarQuery.GrammarRecord;
import com.kk.yingyu100.book.db.PageStore.Page;
import com.kk.yingyu100.book.db.PressStore.Press;
import com.kk.yingyu100.book.db.UnitDao.SectionInfo;
import com.kk.yingyu100.book.db.UnitDao.UnitInfo;
import com.kk.yingyu100.book.db.BookWordQuery.WordRecord;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookDataManager extends TaskExecutor {

    /**
     * Operation codes that pair each request method with its loader in RequestHandler.handle. A
     * request method and its switch case must use the same constant, because a type with no case
     * is only logged and nothing is posted.
     */
    private static final int OP_LOAD_UNITS_BY_NAME = 1;
    private static final int OP_LOAD_ITEMS_BY_NAME = 2;
    private static final int OP_LOAD_BOOKS = 3;
    private static final int OP_LOAD_PAGES = 5;
    private static final int OP_LOAD_CAMERA_ITEM = 6;
    private static final int OP_LOAD_CATALOG_ENTRIES = 7;
    private static final int OP_LOAD_BOOK = 8;
    private static final int OP_LOAD_UNIT_LIST = 9;
    private static final int OP_LOAD_ITEM = 10;
    private static final int OP_LOAD_UNITS_WITH_ITEMS = 11;
    private static final int OP_LOAD_RELATED_ITEMS = 12;
    private static final int OP_LOAD_AUDIO_ITEMS = 13;
    private static final int OP_LOAD_TOPICS = 14;
    private static final int OP_LOAD_TITLE = 15;
    private static final int OP_LOAD_UNIT_HEIGHTS = 16;
    private static final int OP_LOAD_FILTERED_BOOKS = 17;
    private static final int OP_LOAD_ID_LIST = 18;
    private static final int OP_LOAD_UNIT_ITEM = 19;
    private static final int OP_LOAD_BOOK_IDS = 20;
    private static final int OP_LOAD_UNIT = 21;
    private static final int OP_LOAD_BOOK_CATALOG = 22;
    private static final int OP_CHECK_BOOK_EXISTS = 23;

    /**
     * Single shared instance, created lazily by the first getInstance call and kept for the life
     * of the process.
     */
    private static BookDataManager instance;

    public static BookDataManager getInstance() {
        // The thread check only writes a log line. A call from another thread still goes on to
        // create or return the instance.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.log("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new BookDataManager();
        }
        return instance;
    }

    /**
     * Like every request method here, this returns without submitting anything when callback is
     * null. The cookie is passed through unchanged to postResult alongside the result.
     */
    public void requestTitle(int cookie, int bookId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, bookId};
            submit(OP_LOAD_TITLE, handler, args, callback);
        }
    }

    /**
     * The handler answers with the GrammarRecord list that getQuestions returns for this book id.
     */
    public void requestTopics(int cookie, int bookId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, bookId};
            submit(OP_LOAD_TOPICS, handler, args, callback);
        }
    }

    /**
     * The handler answers with a boxed Boolean taken from hasQuestions for this book id.
     */
    public void requestBookExists(int cookie, int bookId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, bookId};
            submit(OP_CHECK_BOOK_EXISTS, handler, args, callback);
        }
    }


    /**
     * The handler answers with the distinct Press records behind every entry whose name matches
     * bookName.
     */
    public void requestUnitsByName(int cookie, String bookName, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, bookName};
            submit(OP_LOAD_UNITS_BY_NAME, handler, args, callback);
        }
    }

    /**
     * The handler answers with one download row per distinct Press found for bookName, each row
     * listing that press's matching entries.
     */
    public void requestUnitsWithItems(int cookie, String bookName, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, bookName};
            submit(OP_LOAD_UNITS_WITH_ITEMS, handler, args, callback);
        }
    }

    /**
     * id is stored in args[2] as an Integer, and loadItemsByName passes it to getEntriesByKey as
     * the key.
     */
    public void requestItemsByName(int cookie, String name, int id, ResultCallback callback) {
        if (callback != null) {
            Object[] args = {cookie, name, id};
            submit(OP_LOAD_ITEMS_BY_NAME, handler, args, callback);
        }
    }

    public void requestRelatedItems(int cookie, int id, ResultCallback callback) {
        if (callback != null) {
            Object[] args = {cookie, id};
            submit(OP_LOAD_RELATED_ITEMS, handler, args, callback);
        }
    }

    /**
     * bookType is declared long, so it boxes to Long and matches the (Long) cast in loadBooks.
     * Changing the parameter to int would make that cast throw.
     */
    public void requestBooks(int cookie, int id, long bookType, ResultCallback callback) {
        if (callback != null) {
            Object[] args = {cookie, id, bookType};
            submit(OP_LOAD_BOOKS, handler, args, callback);
        }
    }

    public void requestBookCatalog(int cookie, int id, ResultCallback callback) {
        if (callback != null) {
            Object[] args = {cookie, id};
            submit(OP_LOAD_BOOK_CATALOG, handler, args, callback);
        }
    }

    /**
     * The handler answers with the sections for id and bookType, keeping only those whose id also
     * appears in getIdList(id).
     */
    public void requestFilteredBooks(int cookie, int id, long bookType, ResultCallback callback) {
        if (callback != null) {
            Object[] args = {cookie, id, bookType};
            submit(OP_LOAD_FILTERED_BOOKS, handler, args, callback);
        }
    }

    /**
     * The handler answers with page items, each joined to its unit. No result is posted when the
     * page query returns null.
     */
    public void requestPages(int cookie, int id, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, id};
            submit(OP_LOAD_PAGES, handler, args, callback);
        }
    }

    /**
     * The name is looked up with id as the type argument. The handler reads id back as a Long.
     */
    public void requestCameraItem(int cookie, String name, long id, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, name, id};
            submit(OP_LOAD_CAMERA_ITEM, handler, args, callback);
        }
    }

    /**
     * The handler answers with the raw WordRecord list for this press id and type.
     */
    public void requestCatalogEntries(int cookie, int pressId, long bookType, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId, bookType};
            submit(OP_LOAD_CATALOG_ENTRIES, handler, args, callback);
        }
    }

    public void requestBook(int cookie, int pressId, long bookType, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId, bookType};
            submit(OP_LOAD_BOOK, handler, args, callback);
        }
    }

    /**
     * loadUnitList reads pressId back as the block id and sectionType as the type passed to
     * getBlocksBySection.
     */
    public void requestUnitList(int cookie, int pressId, long sectionType, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId, sectionType};
            submit(OP_LOAD_UNIT_LIST, handler, args, callback);
        }
    }

    /**
     * The handler reads bookId back as an Integer and bookType as a Long, then answers with a
     * single Book.
     */
    public void requestItem(int cookie, int bookId, long bookType, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, bookId, bookType};
            submit(OP_LOAD_ITEM, handler, args, callback);
        }
    }

    /**
     * The handler answers with only those blocks that carry at least one sentence.
     */
    public void requestAudioItems(int cookie, int pressId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId};
            submit(OP_LOAD_AUDIO_ITEMS, handler, args, callback);
        }
    }

    /**
     * The handler answers with header rows and grouped block rows built from the block list for
     * this id.
     */
    public void requestUnitHeights(int cookie, int pressId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId};
            submit(OP_LOAD_UNIT_HEIGHTS, handler, args, callback);
        }
    }

    public void requestIdList(int cookie, int pressId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId};
            submit(OP_LOAD_ID_LIST, handler, args, callback);
        }
    }

    /**
     * The handler answers with one Book fetched with a fixed type argument.
     */
    public void requestUnitItem(int cookie, int pressId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId};
            submit(OP_LOAD_UNIT_ITEM, handler, args, callback);
        }
    }

    public void requestBookIds(int cookie, int pressId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId};
            submit(OP_LOAD_BOOK_IDS, handler, args, callback);
        }
    }

    /**
     * The handler answers with the single Press record for this id.
     */
    public void requestUnit(int cookie, int pressId, ResultCallback callback) {
        if (callback != null) {
            Object args[] = {cookie, pressId};
            submit(OP_LOAD_UNIT, handler, args, callback);
        }
    }

    /**
     * Kept private so that instances come only from getInstance.
     */
    private BookDataManager() {

    }

    /**
     * Dispatcher handed to submit with every request. Each loader reads its arguments from
     * task.arg1 in the order the matching request method stored them, and hands task.arg2 on to
     * postResult untouched.
     */
    private class RequestHandler  implements TaskHandler {

        @Override
        public void handle(Task task) {
            switch (task.type) {
                case OP_LOAD_UNITS_BY_NAME:
                    loadUnitsByName(task);
                    break;
                case OP_LOAD_ITEMS_BY_NAME:
                    loadItemsByName(task);
                    break;
                case OP_LOAD_BOOKS:
                    loadBooks(task);
                    break;
                case OP_LOAD_FILTERED_BOOKS:
                    loadFilteredBooks(task);
                    break;
                case OP_LOAD_PAGES:
                    loadPages(task);
                    break;
                case OP_LOAD_CAMERA_ITEM:
                    loadCameraItem(task);
                    break;
                case OP_LOAD_CATALOG_ENTRIES:
                    loadCatalogEntries(task);
                    break;
                case OP_LOAD_BOOK:
                    loadBook(task);
                    break;
                case OP_LOAD_BOOK_CATALOG:
                    loadBookCatalog(task);
                    break;
                case OP_LOAD_UNIT_LIST:
                    loadUnitList(task);
                    break;
                case OP_LOAD_ITEM:
                    loadItem(task);
                    break;
                case OP_LOAD_UNITS_WITH_ITEMS:
                    loadUnitsWithItems(task);
                    break;
                case OP_LOAD_RELATED_ITEMS:
                    loadRelatedItems(task);
                    break;
                case OP_LOAD_AUDIO_ITEMS:
                    loadAudioItems(task);
                    break;
                case OP_LOAD_TOPICS:
                    handleTopics(task);
                    break;
                case OP_LOAD_TITLE:
                    loadTitle(task);
                    break;
                case OP_LOAD_UNIT_HEIGHTS:
                    loadUnitHeights(task);
                    break;
                case OP_LOAD_ID_LIST:
                    loadIdList(task);
                    break;
                case OP_LOAD_UNIT_ITEM:
                    loadUnitItem(task);
                    break;
                case OP_LOAD_BOOK_IDS:
                    loadBookIds(task);
                    break;
                case OP_LOAD_UNIT:
                    loadUnit(task);
                    break;
                case OP_CHECK_BOOK_EXISTS:
                    checkBookExists(task);
                    break;
                // An unknown type is only logged. postResult is not called, so the caller gets no
                // answer.
                default:
                    LogUtils.log(task.type);
                    break;
            }
        }

        private void checkBookExists(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int bookId = (Integer) args[1];

            // Every loader opens the database through getInstance with this same name.
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            boolean exists = database.hasQuestions(bookId);
            postResult(cookie,task.arg2,exists);
        }

        /**
         * Flattens units into catalog rows. Each unit becomes a level-1 row with its name, id and
         * start page, followed by a level-2 row for each of its sections. A section row carries
         * the parent unit's id but its own start page. Example: unit U with id 3 and sections a
         * and b gives the rows 1:U/3, 2:a/3 and 2:b/3.
         */
        private void loadBookCatalog(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<UnitInfo> sections = database.getSentences(pressId, 139L);
            List<BookCatalogActivity.CatalogItem> result = new ArrayList<>();
            // When the query returns null, an empty list is posted rather than null.
            if (sections != null) {
                // Each unit is followed by its own sections
                for (UnitInfo section : sections) {
                    result.add(new BookCatalogActivity.CatalogItem(1, section.name,
                            section.id, section.pageStart));
                    if (section.sections != null) {
                        for (SectionInfo inner : section.sections) {
                            result.add(new BookCatalogActivity.CatalogItem(2, inner.sectionName,
                                    section.id, inner.pageStart));
                        }
                    }
                }
            }
            postResult(cookie, task.arg2, result);
        }

        public void loadUnit(Task task) {
            Object args[] = (Object[]) task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            Press block = database.getBlock(pressId);
            postResult(cookie, task.arg2, block);

        }

        private void loadBookIds(final Task task) {
            Object args[] = (Object[]) task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Integer> items = database.getIdList(pressId);
            postResult(cookie, task.arg2, items);
        }

        private void loadUnitItem(final Task task) {
            Object args[] = (Object[]) task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            Book entry = database.getEntry(pressId, 199L);
            postResult(cookie, task.arg2, entry);
        }

        /**
         * Keeps the sections whose id appears in the id list, in the order getSentences returned
         * them. Example: sections with ids 1, 2 and 3 and an id list of [3, 1] post the sections
         * with ids 1 and 3, in that order.
         */
        private void loadFilteredBooks(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            long bookType = (Long) args[2];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<UnitInfo> sections = database.getSentences(pressId, bookType);
            List<Integer> sectionIds = database.getIdList(pressId);
            List<UnitInfo> filtered = new ArrayList<>();
            for (UnitInfo section : sections) {
                // section.id is boxed for contains, so the match uses Integer.equals rather than
                // reference identity. Each section costs one linear scan of the id list.
                if (sectionIds.contains(section.id)) {
                    filtered.add(section);
                }
            }
            postResult(cookie, task.arg2, filtered);
        }

        private void loadIdList(Task task) {
            Object args[] = (Object[]) task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Integer> items = database.getIdList(pressId);
            postResult(cookie, task.arg2, items);
        }

        /**
         * Builds a flat row list with three kinds of row: 1 is a section header, 2 is a group
         * header, and 3 holds the run of consecutive blocks under the current headers. A run is
         * flushed whenever a header is about to be added, so the rows stay in order.
         */
        private void loadUnitHeights(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Block> blocks = database.getBlocksByUnit(pressId, 64695L);

            List<UnitCatalogHeightActivity.CatalogItem> items = new LinkedList<>();

            if (blocks != null) {
                // Consecutive blocks are grouped under section and group headers
                int lastSectionId = 0;
                String lastGroupName = "";
                ArrayList<Block> bs = new ArrayList<>();
                for (Block block : blocks) {
                    // The pending run is flushed before the new section header, so its blocks stay
                    // under the previous headers.
                    if (block.sectionId != lastSectionId) {
                        lastSectionId = block.sectionId;
                        if (bs.size() > 0) {
                            items.add(new UnitCatalogHeightActivity.CatalogItem(3, bs));
                            bs = new ArrayList<>();
                        }
                        items.add(new UnitCatalogHeightActivity.CatalogItem(1,
                                block
                                        .sectionName));
                    }
                    // The group name is compared with the previous block's name regardless of any
                    // section change, and TextUtils.equals counts two nulls as equal. Example:
                    // blocks (5,A,b1), (5,A,b2), (5,B,b3), (6,B,b4) give 1:5, 2:A, 3:[b1,b2], 2:B,
                    // 3:[b3], 1:6, 3:[b4]. Section 6 gets no group header because its group name
                    // matches the block before it.
                    if (!TextUtils.equals(lastGroupName, block.groupName)) {
                        lastGroupName = block.groupName;
                        if (bs.size() > 0) {
                            items.add(new UnitCatalogHeightActivity.CatalogItem(3, bs));
                            bs = new ArrayList<>();
                        }
                        items.add(new UnitCatalogHeightActivity.CatalogItem
                                (2, block.groupName));
                    }
                    bs.add(block);
                }
                // Flushes the last run, which no later header has closed.
                if (bs.size() > 0) {
                    items.add(new UnitCatalogHeightActivity.CatalogItem(3, bs));
                }
            }

            postResult(cookie, task.arg2, items);

        }

        private void loadTitle(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            String title = database.getQuestionText(pressId, 8L);
            postResult(cookie, task.arg2, title);
        }

        /**
         * Blocks with a null or empty sentences array are dropped. When the query returns null, an
         * empty list is posted.
         */
        private void loadAudioItems(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Block> blocks = database.getBlocksByUnit(pressId, 46134L);
            List<Block> result = new LinkedList<>();
            if (blocks != null) {
                for (Block block : blocks) {
                    if (block.sentences != null && block.sentences.length > 0) {
                        result.add(block);
                    }
                }
            }
            postResult(cookie, task.arg2, result);
        }

        /**
         * Finds the entry, then fetches the entries sharing its stage and press id. When no entry
         * is found, null is posted rather than an empty list.
         */
        private void loadRelatedItems(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            Book book = database.getEntry(pressId, -1L);
            List<Book> result = null;
            if (book != null) {
                result = database.getEntriesByKey(book.stage, book.pressId);
            }
            postResult(cookie, task.arg2, result);

        }

        private void loadItem(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            long bookType = (Long) args[2];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            if (database == null) {
                // Element 0 of a fresh Throwable's stack trace is this method's own frame, so the
                // report names this file and this spot. In this branch postResult is not called.
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), "database == null; " +
                        "bookid:" + pressId, "error_report_db", "error_db_key_book_null");
            } else {
                Book book = database.getEntry(pressId, bookType);
                postResult(cookie, task.arg2, book);
            }

        }

        /**
         * Adds a group header row (1) whenever a block's groupName differs from the previous
         * block's, then one row (2) for every block. Example: groups A, A, B give 1:A, 2, 2, 1:B,
         * 2. A group that reappears after a different group gets a second header.
         */
        private void loadUnitList(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int blockId = (Integer) args[1];
            long bookType = (Long) args[2];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Block> blocks = database.getBlocksBySection(blockId, bookType);
            String lastGroupName = "";
            List<UnitCatalogActivity.CatalogItem> result = new LinkedList<>();
            for (Block block : blocks) {
                if (!block.groupName.equals(lastGroupName)) {
                    lastGroupName = block.groupName;
                    result.add(new UnitCatalogActivity.CatalogItem(1,
                            block
                                    .groupName));

                }
                result.add(new UnitCatalogActivity.CatalogItem(2, block));
            }
            postResult(cookie, task.arg2, result);
        }

        private void loadBook(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            long bookType = (Long) args[2];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            UnitInfo unit = database.getSentence(pressId, bookType);
            postResult(cookie, task.arg2, unit);
        }


        private void loadCatalogEntries(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            long bookType = (Long) args[2];

            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<WordRecord> records = database.getRecords(pressId, bookType);
            postResult(cookie, task.arg2, records);
        }


        /**
         * The posted list holds zero items when no entry matches the name, and otherwise exactly
         * one item pairing the entry with its Press.
         */
        private void loadCameraItem(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            String name = (String) args[1];
            long bookType = (Long) args[2];

            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            Book book = database.getEntryByName(name, bookType);
            List<CameraActivity.ResultItem> items = new ArrayList<>();
            if (book != null) {
                // The Press is looked up by the found entry's pressId, not by any argument of the
                // request.
                Press block = database.getBlock(book.pressId);
                items.add(new CameraActivity.ResultItem(1, book, block));
            }
            postResult(cookie, task.arg2, items);
        }

        private void loadPages(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];

            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            if (database == null) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), "database == null;" +
                        "bookid:" + pressId, "error_report_db", "error_db_key_book_null");
            } else {
                List<Page> pages = database.getPictures(pressId);
                List<UnitInfo> allSentences = database.getSentences(pressId, 475L);
                // Indexes units by id so that each page finds its unit with one lookup. If two
                // units share an id, the later one wins.
                SparseArray<UnitInfo> unitArray = new SparseArray<>();
                for (UnitInfo sentence : allSentences) {
                    unitArray.put(sentence.id, sentence);
                }
                List<PageActivity.PageItem> entries = new ArrayList<>();
                if (pages != null) {
                    for (Page page : pages) {
                        // A page whose unitId matches no unit is logged and left out of the
                        // result.
                        if (unitArray.get(page.unitId) != null) {
                            entries.add(new PageActivity.PageItem(page, unitArray.get(page.unitId)));
                        } else {
                            LogUtils.log(page.unitId);
                        }
                    }
                    // Posting happens only inside the null check on pages, so a null page list
                    // leaves the caller without an answer.
                    postResult(cookie, task.arg2, entries);
                }
            }
        }

        private void loadBooks(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            int pressId = (Integer) args[1];
            long bookType = (Long) args[2];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<UnitInfo> sections = database.getSentences(pressId, bookType);
            postResult(cookie, task.arg2, sections);
        }

        private void loadItemsByName(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            String name = (String) args[1];
            int key = (Integer) args[2];

            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Book> books = database.getEntriesByKey(name, key);
            postResult(cookie, task.arg2, books);
        }

        /**
         * Maps every entry matching the name to its Press through the shared block map. Entries
         * whose pressId has no Press are skipped.
         */
        private void loadUnitsByName(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            String name = (String) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Book> books = database.getEntriesByName(name, -1L);
            android.util.SparseArray<Press> blockMap = database
                    .getBlockMap();

            List<Press> result = new ArrayList<>();
            if (books != null) {
                for (Book book : books) {
                    Press block = blockMap.get(book.pressId);

                    // Duplicates are removed with contains, which relies on Press.equals. Each
                    // Press keeps the position of its first appearance.
                    if ((block != null) && (!result.contains(block))) {
                        result.add(block);
                    }
                }
            }
            postResult(cookie, task.arg2, result);
        }

        private void loadUnitsWithItems(Task task) {
            Object args[] = (Object[])task.arg1;
            int cookie = (Integer) args[0];
            String name = (String) args[1];
            DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
            List<Book> books = database.getEntriesByName(name, -1L);
            android.util.SparseArray<Press> blockMap = database
                    .getBlockMap();

            List<BookDownloadActivity.DownloadRow> result = new LinkedList<>();
            List<Press> blocks = new ArrayList<>();
            if (books != null) {
                for (Book book : books) {
                    Press block = blockMap.get(book.pressId);

                    if ((block != null) && (!blocks.contains(block))) {
                        blocks.add(block);
                        // Runs only once per distinct Press. It fetches all entries matching the
                        // name under that press's id and wraps each one in a DownloadTask.
                        List<Book> results = database.getEntriesByKey(name,
                                block.id);
                        List<BookDownloadActivity.DownloadTask> tasks = new ArrayList<>();
                        for (Book res : results) {
                            tasks.add(new BookDownloadActivity.DownloadTask(res));
                        }
                        // result.size() is read before the add, so it is the row's zero-based
                        // index. Example: the third distinct Press gets index 2.
                        result.add(new BookDownloadActivity.DownloadRow(block, tasks, result.size()));
                    }
                }
            }

            postResult(cookie, task.arg2, result);
        }
    }

    /**
     * Unlike the other loaders, this one is declared on the outer class. The handler reaches it
     * through its enclosing instance.
     */
    private  void handleTopics(Task task) {
        Object args[] = (Object[])task.arg1;

        int cookie = (Integer) args[0];
        int bookId = (Integer) args[1];


        DictionaryDb database = DictionaryDb.getInstance("bookyingyu");
        List<GrammarRecord> records = database.getQuestions(bookId, 6L);
        postResult(cookie, task.arg2, records);
    }


    /**
     * The field initializer runs during construction, before any request method can be called. So
     * handler is never null when passed to submit, even though it is declared last.
     */
    private final RequestHandler handler = new RequestHandler();
}
