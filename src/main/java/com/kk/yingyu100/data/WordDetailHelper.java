/*
 * Runs word lookups against the dictionary database through the TaskExecutor base and returns
 * results to callbacks by request code. Each public method packs the request code, its input and a
 * mode into an Object array under an operation constant. WordDetailDispatcher routes by that
 * constant, unpacks by position and queries DictionaryDb.getInstance(). Lookups for unknown words
 * still post an object, which carries the queried word.
 */
package com.kk.yingyu100.data;

import android.os.Looper;

import com.kk.yingyu100.dict.WordBase;
import com.kk.yingyu100.dict.WordDao;
import com.kk.yingyu100.dict.DictionaryDb;
import com.kk.yingyu100.dict.WordDao2;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.view.WordChineseDetailView;

import java.util.ArrayList;
import java.util.List;

public class WordDetailHelper extends TaskExecutor {

    private static final int OP_GET_WORD_INFO = 1;
    private static final int OP_GET_WORD_ENTRY = 2;
    private static final int OP_GET_WORD_DETAILS = 3;

    private static WordDetailHelper instance;
    private final WordDetailDispatcher dispatcher = new WordDetailDispatcher();

    /**
     * The thread check only logs. The lazy creation yields a single instance only while every call
     * comes from the main thread.
     */
    public static WordDetailHelper getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.logError("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new WordDetailHelper();
        }
        return instance;
    }

    /**
     * A null callback silently drops the request, and nothing is submitted.
     */
    public void getWordInfo(int requestCode, String word, long mode, ResultCallback callback) {
        if (callback != null) {
            final Object[] args = new Object[]{ requestCode, word, mode };
            submit(OP_GET_WORD_INFO, dispatcher, args, callback);
        }
    }

    public void getWordEntry(int requestCode, String word, long mode, ResultCallback callback) {
        if (callback != null) {
            final Object[] args = new Object[]{ requestCode, word, mode };
            submit(OP_GET_WORD_ENTRY, dispatcher, args, callback);
        }
    }

    public void getWordDetails(int requestCode, List<WordDao.Sense> translations, long mode,
            ResultCallback callback) {
        if (callback != null) {
            // The args array holds the caller's list reference, which handleWordDetails iterates
            // when the task runs.
            final Object[] args = new Object[]{ requestCode, translations, mode };
            submit(OP_GET_WORD_DETAILS, dispatcher, args, callback);
        }
    }

    private WordDetailHelper() {
    }

    private class WordDetailDispatcher implements TaskHandler {

        @Override
        public void handle(Task task) {
            switch (task.type) {
                case OP_GET_WORD_INFO:
                    handleWordInfo(task);
                    break;
                case OP_GET_WORD_ENTRY:
                    handleWordEntry(task);
                    break;
                case OP_GET_WORD_DETAILS:
                    handleWordDetails(task);
                    break;
                default:
                    // An unknown operation is only logged, and no result is posted for it.
                    LogUtils.logUnknownType(task.type);
                    break;
            }
        }

        @SuppressWarnings("unchecked")
        private void handleWordDetails(Task task) {
            Object[] objs = (Object[]) task.arg1;
            int requestCode = (int) objs[0];
            List<WordDao.Sense> senses = (List<WordDao.Sense>)objs[1];
            long mode = (long)objs[2];
            // Builds one flat list for the view. Each sense adds a type-2 header with its part of
            // speech, then one type-1 item for each word that listWords returns for its
            // translations. For example, two senses with three words and one word give 2 headers +
            // 3 + 1 = 6 items.
            List<WordChineseDetailView.ChineseItem> details = new ArrayList<>();
            for (WordDao.Sense sense : senses) {
                // type 2: part-of-speech header, type 1: word with phonetic
                details.add(new WordChineseDetailView.ChineseItem(2, sense.partOfSpeech));
                List<WordDao2.WordRecord> wordLists = DictionaryDb.getInstance().listWords(sense.translations, mode);
                for (WordDao2.WordRecord wordList : wordLists) {
                    details.add(new WordChineseDetailView.ChineseItem(1, wordList.word, wordList.phonetic));
                }
            }
            postResult(requestCode, task.arg2, details);
        }

        private void handleWordEntry(Task task) {
            Object[] objs = (Object[]) task.arg1;
            int requestCode = (int) objs[0];
            String word = (String) objs[1];
            long mode = (long) objs[2];
            WordBase wordEntry = DictionaryDb.getInstance().lookupWordEntry(word, mode);
            // An id of zero or less marks a miss, so the queried word is copied in and the posted
            // entry still names it. The lookup result is dereferenced here, so lookupWordEntry
            // must not return null.
            if (wordEntry.id <= 0) {
                wordEntry.word = word;
            }
            postResult(requestCode, task.arg2, wordEntry);
        }

        private void handleWordInfo(Task task) {
            Object[] objs = (Object[]) task.arg1;
            int requestCode = (int) objs[0];
            String word = (String) objs[1];
            long mode = (long) objs[2];
            WordDao2.WordRecord wordInfo = DictionaryDb.getInstance().lookupWord(word, mode);
            // Same miss handling as handleWordEntry, applied to the word record from lookupWord.
            if (wordInfo.id <= 0) {
                wordInfo.word = word;
            }
            postResult(requestCode, task.arg2, wordInfo);
        }
    }
}
