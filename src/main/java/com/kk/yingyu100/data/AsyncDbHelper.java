/*
 * Runs lookups against named dictionary databases through the TaskExecutor base and returns
 * results to callbacks by request code. Each public getter packs its arguments into an Object
 * array and submits it under a type constant. ResultDispatcher switches on that type, unpacks the
 * array from task.arg1 by position, queries DictionaryDb.getInstance(dbName), and passes the value
 * with task.arg2 to postResult. The argument order and the type-to-handler pairing must stay in
 * step between each getter and its handler.
 */
package com.kk.yingyu100.data;

import android.graphics.Bitmap;
import android.os.Looper;

import com.kk.yingyu100.book.db.BlockDao;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.GrammarQuery;
import com.kk.yingyu100.utils.LogUtils;

import java.util.List;

public class AsyncDbHelper extends TaskExecutor {
    private static final int TYPE_BITMAP = 1;
    private static final int TYPE_DETAIL = 2;
    private static final int TYPE_TEXT = 3;
    private static final int TYPE_LIST = 4;
    private static final int TYPE_TEXT_ALT = 6;
    private static final int TYPE_SOUND = 7;
    private static final int TYPE_FLAG = 8;

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static AsyncDbHelper instance;
    private final ResultDispatcher dispatcher = new ResultDispatcher();

    /**
     * The thread check only logs an error and carries on. The unsynchronized lazy creation yields
     * a single instance only as long as every call comes from the main thread.
     */
    public static AsyncDbHelper getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.logError("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new AsyncDbHelper();
        }
        return instance;
    }

    /**
     * Submits under TYPE_SOUND, which ResultDispatcher routes to handleText, so the result is the
     * extra text for resId. A null callback is logged and nothing is submitted.
     */
    public void getText(int requestCode, String db, int resId, ResultCallback callback) {
        if (callback == null) {
            LogUtils.logMissingArgument();
        } else {
            final Object[] args = new Object[]{ requestCode, db, resId };
            submit(TYPE_SOUND, dispatcher, args, callback);
        }
    }

    public void getTextAlt(int requestCode, String db, int resId, ResultCallback callback) {
        // With a null callback nothing is submitted and nothing is logged, unlike getText.
        if (callback == null) {
        } else {
            final Object[] args = new Object[]{requestCode, db, resId};
            submit(TYPE_TEXT_ALT, dispatcher, args, callback);
        }
    }


    public void getList(int requestCode, int resId, String db, ResultCallback callback) {
        if (callback == null) {
        } else {
            // This array holds resId before the database name, unlike the db-first getters;
            // handleList reads them in that order.
            final Object[] args = new Object[]{requestCode, resId, db};
            submit(TYPE_LIST, dispatcher, args, callback);
        }
    }

    public void getFlag(int requestCode, int resId, String db, ResultCallback callback) {
        if (callback == null) {
        } else {
            // Same resId-then-db order as getList, which handleFlag matches.
            final Object[] args = new Object[]{requestCode, resId, db};
            submit(TYPE_FLAG, dispatcher, args, callback);
        }
    }

    public void getBitmap(int requestCode, String db, int resId, ResultCallback callback) {
        if (callback == null) {
            LogUtils.logMissingArgument();
        } else {
            final Object[] args = new Object[]{requestCode, db, resId};
            submit(TYPE_BITMAP, dispatcher, args, callback);
        }
    }

    public void getDetail(int requestCode, String db, int resId, ResultCallback callback) {
        if (callback == null) {
        } else {
            final Object[] args = new Object[]{ requestCode, db, resId };
            submit(TYPE_DETAIL, dispatcher, args, callback);
        }
    }

    public void getSound(int requestCode, String db, int resId, ResultCallback callback) {
        if (callback == null) {
            LogUtils.logMissingArgument();
        } else {
            final Object[] args = new Object[]{requestCode, db, resId};
            // Submits TYPE_TEXT, which the dispatcher routes to handleSound, so the result is the
            // audio path for resId.
            submit(TYPE_TEXT, dispatcher, args, callback);
        }
    }

    private AsyncDbHelper() {
    }

    /**
     * The task type picks both the handler and the slot positions of the arguments inside
     * task.arg1.
     */
    private class ResultDispatcher implements TaskHandler {
        @Override
        public void handle(Task task) {
            switch (task.type) {
                case TYPE_BITMAP:
                    handleBitmap(task);
                    break;
                case TYPE_DETAIL:
                    handleDetail(task);
                    break;
                case TYPE_TEXT:
                    handleSound(task);
                    break;
                case TYPE_LIST:
                    handleList(task);
                    break;
                case TYPE_SOUND:
                    handleText(task);
                    break;
                case TYPE_TEXT_ALT:
                    handleTextAlt(task);
                    break;
                case TYPE_FLAG:
                    handleFlag(task);
                    break;
                default:
                    // An unknown type is only logged, and no result is posted for that task.
                    LogUtils.logUnknownType(task.type);
                    break;
            }
        }

        private void handleText(Task task){
            Object[] objects = (Object[]) task.arg1;
            int requestCode = (Integer) objects[0];
            String dbName = (String) objects[1];
            int resId = (Integer) objects[2];
            final String text = DictionaryDb.getInstance(dbName).getExtraText(resId);
            postResult(requestCode, task.arg2, text);
        }
        private void handleTextAlt(Task task){
            Object[] objects = (Object[]) task.arg1;
            int requestCode = (Integer) objects[0];
            String dbName = (String) objects[1];
            int resId = (Integer) objects[2];
            // Fetches the question text for resId with flag 8.
            final String text = DictionaryDb.getInstance(dbName).getQuestionText(resId, 8L);
            postResult(requestCode, task.arg2, text);
        }

        private void handleList(Task task){
            Object[] objects = (Object[]) task.arg1;
            int requestCode = (Integer) objects[0];
            // The resId is read from slot 1 and the database name from slot 2, matching getList.
            int resId = (Integer) objects[1];
            String dbName = (String) objects[2];
            final List<GrammarQuery.GrammarRecord> list = DictionaryDb.getInstance(dbName).getQuestions(resId, 6L);
            postResult(requestCode, task.arg2, list);
        }

        private void handleFlag(Task task){
            Object[] objects = (Object[]) task.arg1;
            int requestCode = (Integer) objects[0];
            int resId = (Integer) objects[1];
            String dbName = (String) objects[2];
            // Posts a boolean telling whether resId has questions in this database.
            final boolean flag = DictionaryDb.getInstance(dbName).hasQuestions(resId);
            postResult(requestCode, task.arg2, flag);
        }

        private void handleSound(Task task) {
            Object[] objects = (Object[]) task.arg1;
            int requestCode = (Integer) objects[0];
            String dbName = (String) objects[1];
            int resId = (Integer) objects[2];
            final String audioPath = DictionaryDb.getInstance(dbName).getAudioPath(resId);
            postResult(requestCode, task.arg2, audioPath);
        }

        private void handleDetail(Task task) {
            Object[] objects = (Object[]) task.arg1;
            int requestCode = (Integer) objects[0];
            String dbName = (String) objects[1];
            int resId = (Integer) objects[2];
            final BlockDao.Block block = DictionaryDb.getInstance(dbName).getBlockById(resId, 35842L);
            postResult(requestCode, task.arg2, block);
        }

        private void handleBitmap(Task task) {
            Object[] objects = (Object[]) task.arg1;
            int requestCode = (Integer) objects[0];
            String dbName = (String) objects[1];
            int resId = (Integer) objects[2];
            final Bitmap bitmap = DictionaryDb.getInstance(dbName).getBitmap(resId);
            postResult(requestCode, task.arg2, bitmap);
        }
    }
}
