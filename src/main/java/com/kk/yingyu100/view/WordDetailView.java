/*
 * Shows one dictionary entry as an Android view: the word, up to two pronunciation buttons, short
 * key/value meanings, and part-of-speech groups whose glosses fold open to show example sentences.
 * bindWord or setViewsVaule fill the layout from a WordRecord, and they reuse row views made for
 * earlier words, hiding any left over, instead of rebuilding them. Voice buttons carry the word in
 * their tag; playVoice plays a cached voice file or downloads it first. When the record is missing
 * or incomplete, an empty prompt and a report link are shown, and one click on the link sends the
 * word to a feedback endpoint with a signed URL.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.dict.WordDao2.WordGloss;
import com.kk.yingyu100.dict.WordDao2.WordRecord;
import com.kk.yingyu100.dict.WordDao2.WordSense;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.player.Player;
import com.kk.yingyu100.player.PlayerFactory;
import com.kk.yingyu100.provider.SearchHistoryDb;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ReportWordRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WordDetailView extends LinearLayout implements View.OnClickListener {
    /**
     * One listener object is shared by both voice buttons, so the only thing that tells them apart
     * is the tag set in bindVoiceLines.
     */
    private final View.OnClickListener voiceClickListener = new WordDetailAudioClickListener(this);
    private Resources resources;
    private ScrollView scrollView;
    private Player audioPlayer;
    private Player player;
    Context context;
    private TextView wordText;
    private LinearLayout headerLine;
    private LinearLayout voiceLine;
    private LinearLayout simpleLine;
    private LinearLayout cixingLine;
    private TextView emptyPrompt;
    TextView reportView;
    /**
     * Kept even for an invalid record, so the report link can still send that record's word, and
     * read by PosMeaningBlock to highlight the word inside examples.
     */
    private WordRecord currentWord;
    /**
     * Tracks the part-of-speech views made so far, in order, so bindPosGroups can reuse and hide
     * them by index without going through cixingLine's children.
     */
    private List<PosGroupView> cixingBlocks;
    /**
     * Horizontal inset in pixels shared by rows, buttons and dividers, so their text lines up on
     * one edge.
     */
    private int contentPadding;
    /**
     * While true, further clicks on the report link do nothing; bindWord clears it for every new
     * word.
     */
    boolean reportSent;

    public static final String VOICE_BASE_URL = "https://cdn.example/voice/";
    public static final String FEEDBACK_URL = "https://feedback.example/api/feedback/add.do";
    /**
     * Appended to the word to form the tag of the English voice button; the US button uses the
     * other suffix.
     */
    public static final String EN_TAG_SUFFIX = "evo";
    public static final String US_TAG_SUFFIX = "avo";
    public static final String VOICE_SIGN_KEY = "YOUR_VOICE_SIGN_KEY";

    public WordDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WordDetailView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Both constructors end here, so every instance has its player, padding and child references
     * set before any bind call.
     */
    private void initViews(Context context) {
        audioPlayer = PlayerFactory.createPlayer(1.0f);
        resources = getResources();
        contentPadding = resources.getDimensionPixelSize(R.dimen.word_detail_padding);
        this.context = context;
        cixingBlocks = new ArrayList<PosGroupView>();
        LayoutInflater factory = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        int layoutId;
        // Day or night mode is read once at build time, so a mode change only shows up in views
        // created afterwards.
        if (UiUtil.isDayMode(context)) {
            layoutId = R.layout.view_word_detail;
        } else {
            layoutId = R.layout.view_word_detail_night;
        }
        // Inflating with this view as the root attaches the layout to it and returns this view, so
        // the findViewById calls below search its own children.
        View itemView = factory.inflate(layoutId, this);
        wordText = (TextView) itemView.findViewById(R.id.word_detail_text_id);
        headerLine = (LinearLayout) itemView.findViewById(R.id.word_detail_header_line_id);
        voiceLine = (LinearLayout) itemView.findViewById(R.id.word_detail_voice_line_id);
        simpleLine = (LinearLayout) itemView.findViewById(R.id.word_detail_simple_shiyi_line_id);
        cixingLine = (LinearLayout) itemView.findViewById(R.id.word_detail_cixing_line_id);
        emptyPrompt = (TextView) itemView.findViewById(R.id.word_detail_empty_prompt);
        reportView = (TextView) itemView.findViewById(R.id.word_detail_empty_report);
        scrollView = (ScrollView) itemView.findViewById(R.id.word_detail_scrollview);
        reportView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the report link registers this view as its click listener, but the check keeps
        // other clicks from sending a report.
        if (v.equals(reportView)) {
            // Requires a record with a non-empty word, so an empty prompt shown for a null record
            // sends nothing.
            if (!reportSent && currentWord != null && !TextUtils.isEmpty(currentWord.word)) {
                reportWord(currentWord.word);
            }
        }
    }

    private void reportWord(String word) {
        // The millisecond time goes into the URL as a decimal string, and the same string is
        // hashed into the sign, so both values must come from this one reading.
        long time = System.currentTimeMillis();
        String timeStr = time + "";
        // The sign is the MD5 of word, then time string, then the fixed salt, joined with no
        // separator, so a change to any of the three sent values changes it.
        String sign = StringUtil.md5(word + timeStr + "YOUR_FEEDBACK_SIGN_SALT");
        String url = FEEDBACK_URL;
        url = StringUtil.setUrlParameter(url, "content", word);
        url = StringUtil.setUrlParameter(url, "platform", "android");
        url = StringUtil.setUrlParameter(url, "time", timeStr);
        url = StringUtil.setUrlParameter(url, "sign", sign);
        // Success and failure are reported to the two listeners, which are given this view.
        ReportWordRequest request = new ReportWordRequest(url, new WordDetailReportListener(this), new WordDetailErrorListener(this));
        // The request goes to the queue built for the application context, so the queue does not
        // depend on this view's own context.
        VolleyQueues.getQueue(context.getApplicationContext()).add(request);
    }

    /**
     * Binds without writing search history and then scrolls back to the top, so a new word never
     * opens at the old scroll position.
     */
    public void setViewsVaule(WordRecord word) {
        bindWord(word, false);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Every call resets the report state first, so the link reads its default text and can be
     * clicked again for the new word.
     */
    public void bindWord(WordRecord word, boolean hasHistory) {
        reportSent = false;
        reportView.setText(R.string.reply_text);
        // A record needs a positive id, a non-empty word and a non-null phonetic string to be
        // shown; otherwise every content section is hidden and only the empty prompt and report
        // link remain.
        if (word == null || word.id <= 0 || TextUtils.isEmpty(word.word) || word.phonetic == null) {
            currentWord = word;
            headerLine.setVisibility(GONE);
            voiceLine.setVisibility(GONE);
            simpleLine.setVisibility(GONE);
            cixingLine.setVisibility(GONE);
            emptyPrompt.setVisibility(VISIBLE);
            reportView.setVisibility(VISIBLE);
            return;
        }
        // History is written only for a valid record and only when the caller asks, storing the
        // word and its phonetic text.
        if (hasHistory) {
            SearchHistoryDb.addHistory(context, word.word, word.phonetic, 1);
        }
        // currentWord is set before the sections are bound because bindPosGroups, through
        // PosMeaningBlock, reads it to highlight the word in examples.
        currentWord = word;
        reportView.setVisibility(GONE);
        emptyPrompt.setVisibility(GONE);
        headerLine.setVisibility(VISIBLE);
        voiceLine.setVisibility(VISIBLE);
        simpleLine.setVisibility(VISIBLE);
        cixingLine.setVisibility(VISIBLE);
        wordText.setText(word.word);
        bindVoiceLines(voiceLine, word);
        bindSimpleLines(word.phonetic);
        bindPosGroups(cixingLine, word.senses);
    }

    /**
     * Child 0 of the line is used as the English button and child 1 as the US button; each is
     * created and added only when that slot holds no TextView, so later words reuse the same two
     * buttons.
     */
    private void bindVoiceLines(LinearLayout voiceLine, WordRecord word) {
        TextView enButton;
        View view = voiceLine.getChildAt(0);
        if (view != null && view instanceof TextView) {
            enButton = (TextView) view;
        } else {
            enButton = createVoiceButton();
            enButton.setOnClickListener(voiceClickListener);
            voiceLine.addView(enButton);
        }
        // The button shows the explain field through a format string and is hidden when that field
        // is empty, so a word can show one, both or neither button.
        if (!TextUtils.isEmpty(word.explain)) {
            enButton.setText(String.format(resources.getString(R.string.voice_english),
                    word.explain));
            // The tag is the word plus the English suffix, so for "cat" it is the word followed by
            // the suffix string; the listener reads this rather than the label text.
            enButton.setTag(word.word + EN_TAG_SUFFIX);
            enButton.setVisibility(VISIBLE);
        } else {
            enButton.setVisibility(GONE);
        }
        TextView usaButton;
        view = voiceLine.getChildAt(1);
        if (view != null && view instanceof TextView) {
            usaButton = (TextView) view;
        } else {
            usaButton = createVoiceButton();
            usaButton.setOnClickListener(voiceClickListener);
            voiceLine.addView(usaButton);
        }
        if (!TextUtils.isEmpty(word.attr)) {
            usaButton.setText(String.format(resources.getString(R.string.voice_usa),
                    word.attr));
            usaButton.setTag(word.word + US_TAG_SUFFIX);
            usaButton.setVisibility(VISIBLE);
        } else {
            usaButton.setVisibility(GONE);
        }

    }

    /**
     * Keeps one WordRow per parsed pair under the header child, adding rows when there are more
     * pairs than rows and hiding surplus rows when there are fewer; nothing changes when the
     * meanings string is null.
     */
    private void bindSimpleLines(String meanings) {
        List<String[]> pairs = parseMeanings(meanings);
        if (pairs != null) {
            int number = pairs.size();
            // the first child of the line is its header, rows follow it
            int childCount = simpleLine.getChildCount() - 1;
            // With 3 pairs and 5 children (header plus 4 rows), childCount is 4, so the else
            // branch hides the row at child 4 and the loop below rebinds children 1 to 3.
            if (number > childCount) {
                for (int i = childCount; i < number; i++) {
                    WordRow item = new WordRow(context);
                    simpleLine.addView(item);
                }
            } else if (number < childCount) {
                for (int i = number; i < childCount; i++) {
                    View item = simpleLine.getChildAt(i + 1);
                    item.setVisibility(GONE);
                }
            }
            for (int i = 0; i < number; i++) {
                // The offset of one skips the header; bindPair makes the reused row visible again
                // if an earlier word had hidden it.
                WordRow item = (WordRow) simpleLine.getChildAt(i + 1);
                if (item != null) {
                    item.bindPair(pairs.get(i));
                }
            }
        }
    }

    /**
     * Same grow-or-hide reuse as the simple lines, but indexed through cixingBlocks; a null list
     * leaves the groups from the previous word as they were.
     */
    private void bindPosGroups(LinearLayout cixingLine, List<WordSense> posGroups) {
        if (posGroups != null) {
            int number = posGroups.size();
            int childCount = cixingBlocks.size();
            if (number > childCount) {
                for (int i = childCount; i < number; i++) {
                    PosGroupView item = new PosGroupView(context);
                    cixingBlocks.add(item);
                    cixingLine.addView(item);
                }
            } else if (number < childCount) {
                for (int i = number; i < childCount; i++) {
                    cixingBlocks.get(i).setVisibility(GONE);
                }
            }
            for (int i = 0; i < number; i++) {
                PosGroupView item = cixingBlocks.get(i);
                if (item != null) {
                    item.bindPosGroup(posGroups.get(i));
                }
            }
        }
    }

    private TextView createTextView() {
        TextView text = new TextView(context);
        // getDimension already returns pixels, so the size is applied with the pixel unit; the sp
        // unit would scale it a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_19sp));
        text.setTextColor(resources.getColor(R.color.gray_e1e1e1));
        return text;
    }

    private ImageView createArrowView() {
        ImageView arrowView = new ImageView(context);
        // The arrow is a square of the given pixel length with its image centred, set to the up
        // arrow, the same picture bindTitle uses for the expanded state.
        int length = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_shiyi_arrow_length);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, length);
        arrowView.setLayoutParams(lp);
        lp.gravity = Gravity.CENTER_VERTICAL;
        arrowView.setImageResource(R.drawable.arrow_up_transparent);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        return arrowView;
    }

    /**
     * Returned as a TextView so bindVoiceLines can treat new and reused buttons the same way.
     */
    private TextView createVoiceButton() {
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.selector_button_default);
        Drawable drawable = resources.getDrawable(R.drawable.word_voice);
        // setCompoundDrawables does not size the drawable, so its bounds are set to its own
        // minimum size first or it would not be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(null, null, drawable, null);
        int padding = resources.getDimensionPixelSize(R.dimen.voice_padding);
        button.setCompoundDrawablePadding(padding);
        if (UiUtil.isDayMode(context)) {
            button.setTextColor(resources.getColor(R.color.text_detail_color));
        } else {
            button.setTextColor(resources.getColor(R.color.text_detail_color_night));
        }
        // Inner padding of half the voice padding plus an outer horizontal margin of
        // contentPadding minus that half keeps the text on the shared inset: with contentPadding
        // 16 and padding 8 the margin is 12, and 12 plus 4 gives 16.
        button.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMargins(contentPadding - padding / 2, padding / 2, contentPadding - padding / 2,
                padding / 2);
        button.setLayoutParams(lp);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_12sp));
        return button;
    }

    /**
     * The URL is the base path followed by the MD5 of the word joined to the sign key, so a given
     * word always maps to the same URL.
     */
    public static String buildVoiceUrl(String word) {
        return VOICE_BASE_URL
                + StringUtil.md5(word + VOICE_SIGN_KEY);
    }

    /**
     * Both button listeners get the dialog so they can act on it, and the OK listener also gets
     * the URL to play.
     */
    final void showNetPlayDialog(final String url) {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(R.string.dialog_net_play);
        dialog.setCancelText(R.string.no);
        dialog.setOkText(R.string.yes);
        dialog.setOnCancelClickListener(new WordDetailCancelClickListener(this, dialog));
        dialog.setOnOkClickListener(new WordDetailNetPlayClickListener(this, dialog, url));
        dialog.show();
    }

    /**
     * A voice file already stored for the URL plays at once; otherwise it is downloaded first and
     * the listener, which holds this view, is called when that ends.
     */
    final void playVoice(String url) {
        if (!VoiceDownloader.hasVoiceFile(url)) {
            new VoiceDownloader().downloadVoiceWithListener(context, url, new WordDetailDownloadListener(this));
        } else {
            setAudioResource(url);
        }
    }

    final void setAudioResource(String url) {
        // The player is reset before each play so a sound still playing stops before the new file
        // starts.
        audioPlayer.reset("setAudioResource");
        audioPlayer.play(VoiceDownloader.getVoicePath(url), null, null, Player.PlayMode.SIGGLE_DIANDU);
    }

    /**
     * Splits the text into lines on newline and each line on tab, keeping only lines with exactly
     * two parts, and returns null only for null input.
     */
    private static List<String[]> parseMeanings(String meanings) {
        if (meanings == null) {
            return null;
        } else {
            List<String[]> pairs = new ArrayList<String[]>();
            String[] items = meanings.split("\n");
            for (String item : items) {
                // String.split drops trailing empty parts, so "n.\tbook" gives a pair, "\tbook"
                // gives an empty key and is kept, while "n.\t" gives one part and "a\tb\tc" gives
                // three, and both of those are skipped.
                String[] pair = item.split("\t");
                if (pair.length == 2) {
                    pairs.add(pair);
                }
            }
            return pairs;
        }
    }

    /**
     * Colours only the first match of keyword in value, searching without regard to case; the text
     * is set as a span string even when there is no match, and both arguments must be non-empty or
     * the view is left untouched.
     */
    public void highlightKeyword(TextView textView, CharSequence value, String keyword) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(keyword)) {
            return;
        }
        SpannableString spannableString = new SpannableString(value);
        int color = context.getResources().getColor(R.color.word_detail_text_color);
        // Both sides are lowercased with the same default locale so the index found in the
        // lowercase copy is used to place the span on the original text.
        String searchingString = value.toString().toLowerCase(Locale.getDefault());
        int index = searchingString
                .indexOf(keyword.toLowerCase(Locale.getDefault()), 0);
        if (index >= 0) {
            spannableString
                    .setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    /**
     * One horizontal row of the simple meanings: a key label followed by its value, inset by
     * contentPadding on both sides.
     */
    private class WordRow extends LinearLayout {

        TextView keyView;
        TextView valueView;

        public WordRow(Context context) {
            super(context);
            this.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(contentPadding, 0, contentPadding, 0);
            this.setLayoutParams(lp);
            keyView = createKeyView();
            valueView = createValueView();
            this.addView(keyView);
            this.addView(valueView);
        }

        private TextView createKeyView() {
            TextView key = new TextView(context);
            if (UiUtil.isDayMode(context)) {
                key.setTextColor(context.getResources().getColor(R.color.text_color));
            } else {
                key.setTextColor(context.getResources().getColor(R.color.text_color_night));
            }
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
            key.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            key.setLayoutParams(lp);
            int paddingTop = resources.getDimensionPixelSize(R.dimen.word_detail_simple_shiyi_margin_top);
            // Right padding keeps the key apart from the value, and bottom padding spaces this row
            // from the next.
            key.setPadding(0, 0, contentPadding, paddingTop);
            return key;
        }

        private TextView createValueView() {
            TextView value = new TextView(context);
            if (UiUtil.isDayMode(context)) {
                value.setTextColor(context.getResources().getColor(R.color.text_color));
            } else {
                value.setTextColor(context.getResources().getColor(R.color.text_color_night));
            }
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
            value.setLineSpacing(0f, 1.1f);
            return value;
        }

        /**
         * Shows one parsed pair; anything other than two parts hides the row, and an empty key
         * hides the key label so the value starts at the row's inset.
         */
        public void bindPair(String[] pair) {
            if (pair == null || pair.length != 2) {
                LogUtils.logWarning();
                this.setVisibility(GONE);
            } else {
                if (TextUtils.isEmpty(pair[0])) {
                    keyView.setText("");
                    keyView.setVisibility(GONE);
                } else {
                    keyView.setText(pair[0]);
                    keyView.setVisibility(VISIBLE);
                }
                valueView.setText(pair[1]);
                valueView.setVisibility(VISIBLE);
                this.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * One part-of-speech group: a title row with the tag and its resolved name, followed by one
     * PosMeaningBlock per gloss, which are added and reused in order.
     */
    private class PosGroupView extends LinearLayout {

        LinearLayout titleRow;

        TextView posView;

        TextView labelView;

        List<PosMeaningBlock> meaningViews;

        public PosGroupView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            titleRow = createTitleRow();
            posView = createPosView();
            labelView = createLabelView();
            titleRow.addView(posView);
            titleRow.addView(labelView);
            this.addView(titleRow);
            meaningViews = new ArrayList<PosMeaningBlock>();
        }

        private LinearLayout createTitleRow() {
            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(contentPadding, contentPadding, 0, 0);
            titleRow.setLayoutParams(lp);
            return titleRow;
        }

        private TextView createPosView() {
            TextView posView = new TextView(context);
            if (UiUtil.isDayMode(context)) {
                posView.setBackgroundResource(R.drawable.shape_word_detail_cixing_bg);
            } else {
                posView.setBackgroundResource(R.drawable.shape_word_detail_cixing_bg_night);
            }
            posView.setTextColor(context.getResources().getColor(R.color.white));
            posView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
            int length = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_length);
            posView.setMinWidth(length);
            posView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            posView.setLayoutParams(lp);
            // The height is set on the params after they are attached; it still applies because
            // the view keeps that same params object.
            lp.height = length;
            int padding = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_padding);
            posView.setPadding(padding, 0, padding, 0);
            return posView;
        }

        private TextView createLabelView() {
            TextView labelView = new TextView(context);
            if (UiUtil.isDayMode(context)) {
                labelView.setTextColor(context.getResources().getColor(R.color.text_detail_color));
            } else {
                labelView.setTextColor(context.getResources().getColor(R.color.text_detail_color_night));
            }
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(contentPadding, 0, 0, 0);
            labelView.setLayoutParams(lp);
            return labelView;
        }

        public void bindPosGroup(WordSense posGroup) {
            // Groups that are null or have no glosses are not bound, so the view keeps its
            // previous state.
            if (posGroup != null && posGroup.glosses != null && posGroup.glosses.size() != 0) {
                this.setVisibility(VISIBLE);
                if (TextUtils.isEmpty(posGroup.part)) {
                    posView.setText("");
                    labelView.setText("");
                    titleRow.setVisibility(GONE);
                } else {
                    posView.setText(posGroup.part);
                    // The part string may hold several tags joined by "&"; each tag is looked up
                    // as a string resource and the names are joined again with "&".
                    String[] poses = posGroup.part.split("&");
                    String partOfSpeech = "";
                    for (String pos : poses) {
                        int resId = AppUtils.getStringResId(context, pos);
                        String name = resources.getString(resId);
                        partOfSpeech += name + "&";
                    }
                    int length = partOfSpeech.length();
                    // The trailing "&" is cut only when something was appended, so "n&v" becomes
                    // the two names with one separator and no separator at the end.
                    if (length > 0) {
                        // drop the trailing separator
                        labelView.setText(partOfSpeech.substring(0, length - 1));
                    }
                    titleRow.setVisibility(VISIBLE);
                }
                int number = posGroup.glosses.size();
                int blockNumber = meaningViews.size();
                // Gloss blocks follow the same reuse rule: add blocks while there are fewer than
                // glosses, hide surplus ones, then bind the first number of them in order.
                if (number > blockNumber) {
                    for (int i = blockNumber; i < number; i++) {
                        PosMeaningBlock item = new PosMeaningBlock(context);
                        meaningViews.add(item);
                        this.addView(item);
                    }
                } else if (number < blockNumber) {
                    for (int i = number; i < blockNumber; i++) {
                        PosMeaningBlock item = meaningViews.get(i);
                        item.setVisibility(GONE);
                    }
                }
                for (int i = 0; i < number; i++) {
                    PosMeaningBlock item = meaningViews.get(i);
                    if (item != null) {
                        item.bindMeaningGroup(posGroup.glosses.get(i), i);
                        // Only the last gloss in the group is marked, which lets its divider run
                        // the full width.
                        if (i == number - 1) {
                            item.setLastRow(true);
                        } else {
                            item.setLastRow(false);
                        }
                    } else {
                        LogUtils.logWarning();
                    }
                }
            }
        }
    }

    /**
     * One gloss: a clickable header, a body of example rows (a sentence line and a translation
     * line for each), and a one-pixel divider; clicking the header shows or hides the example
     * rows.
     */
    private class PosMeaningBlock extends LinearLayout implements View.OnClickListener {

        private final MeaningHeader headerView;
        private final LinearLayout bodyLayout;
        private final ImageView cutLine;
        /**
         * Each entry holds the sentence view at index 0 and the translation view at index 1 for
         * one example; entries are reused in order between binds.
         */
        private final List<TextView[]> rowViews;

        /**
         * The examples of the last bound gloss, kept so onClick knows how many rows to show again.
         */
        private List<String> exampleLines;

        public PosMeaningBlock(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);

            headerView = new MeaningHeader(context);
            this.addView(headerView);

            bodyLayout = new LinearLayout(WordDetailView.this.context);
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            int bodyMargin = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_shiyi_margin_bottom);
            bodyLayout.setPadding(0, 0, 0, bodyMargin);
            this.addView(bodyLayout);

            cutLine = new ImageView(WordDetailView.this.context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    1);
            lp.setMargins(contentPadding, 0, 0, 0);
            cutLine.setLayoutParams(lp);
            if (UiUtil.isDayMode(WordDetailView.this.context)) {
                cutLine.setBackgroundResource(R.color.cut_line_color);
            } else {
                cutLine.setBackgroundResource(R.color.cut_line_color_night);
            }
            this.addView(cutLine);

            rowViews = new ArrayList<TextView[]>();
        }

        /**
         * For the last gloss the divider drops its left inset and spans the whole width; other
         * glosses keep the inset set in the constructor.
         */
        public void setLastRow(boolean last) {
            if (last) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        1);
                lp.setMargins(0, 0, 0, 0);
                cutLine.setLayoutParams(lp);
            }
        }

        /**
         * Skips a null gloss, an empty meaning or a null example list; otherwise binds the header,
         * grows or hides the row pairs to match the example count, and fills each pair.
         */
        public void bindMeaningGroup(WordGloss meaningGroup, int index) {
            if (meaningGroup == null || TextUtils.isEmpty(meaningGroup.meaning) || meaningGroup.examples == null) {
                return;
            }
            exampleLines = meaningGroup.examples;
            this.setVisibility(VISIBLE);
            headerView.bindTitle(meaningGroup.meaning, index);
            headerView.setOnClickListener(this);
            int exampleNumber = meaningGroup.examples.size();
            int textViewNumber = rowViews.size();
            if (exampleNumber > textViewNumber) {
                int textColor = resources.getColor(R.color.text_detail_color);
                if (!UiUtil.isDayMode(context)) {
                    textColor = resources.getColor(R.color.text_detail_color_night);
                }
                int textSize1 = resources.getDimensionPixelSize(R.dimen.text_size_12sp);
                int textSize2 = resources.getDimensionPixelSize(R.dimen.text_size_14sp);
                for (int i = textViewNumber; i < exampleNumber; i++) {
                    TextView enText = createTextView();
                    enText.setTextColor(textColor);
                    enText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
                    // Only the first example pair has no top padding; later pairs get half of
                    // contentPadding above the sentence to space them apart.
                    if (i == 0) {
                        enText.setPadding(contentPadding, 0, contentPadding, 0);
                    } else {
                        enText.setPadding(contentPadding, contentPadding / 2, contentPadding, 0);
                    }
                    bodyLayout.addView(enText);
                    TextView cnText = createTextView();
                    cnText.setTextColor(textColor);
                    cnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
                    cnText.setPadding(contentPadding, 0, contentPadding, 0);
                    bodyLayout.addView(cnText);
                    rowViews.add(new TextView[]{enText, cnText});
                }
            } else if (exampleNumber < textViewNumber) {
                for (int i = exampleNumber; i < textViewNumber; i++) {
                    TextView[] item = rowViews.get(i);
                    item[0].setVisibility(GONE);
                    item[1].setVisibility(GONE);
                    item[0].setText("");
                    item[1].setText("");
                }
            }
            for (int i = 0; i < exampleNumber; i++) {
                TextView[] item = rowViews.get(i);
                if (item != null) {
                    // each example is "sentence|translation"
                    String example = meaningGroup.examples.get(i);
                    int splitIndex = example.indexOf("|");
                    if (0 < splitIndex && splitIndex < example.length()) {
                        String key = example.substring(0, splitIndex);
                        String value = example.substring(splitIndex + 1, example.length());
                        if (currentWord != null) {
                            WordDetailView.this.highlightKeyword(item[0], key, currentWord.word);
                        } else {
                            item[0].setText(key);
                        }
                        item[1].setText(value);
                        item[0].setVisibility(VISIBLE);
                        item[1].setVisibility(VISIBLE);
                    } else {
                        item[0].setText("");
                        item[1].setText("");
                        item[0].setVisibility(GONE);
                        item[1].setVisibility(GONE);
                    }
                }
            }
            // INVISIBLE, not GONE, so the header keeps the arrow's space and its title width does
            // not change when there are no examples.
            if (exampleNumber == 0) {
                headerView.setArrowHidden(true);
            } else {
                headerView.setArrowHidden(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Expanding shows only the pairs for the current examples, so surplus pairs from
            // longer lists stay hidden; collapsing hides every pair.
            if (headerView.toggleExpanded()) {
                for (int i = 0; i < exampleLines.size(); i++) {
                    rowViews.get(i)[0].setVisibility(VISIBLE);
                    rowViews.get(i)[1].setVisibility(VISIBLE);
                }
            } else {
                for (TextView[] item : rowViews) {
                    item[0].setVisibility(GONE);
                    item[1].setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Header line of a gloss: a title that takes the free width, and an arrow at the end whose
     * image shows whether the examples are open.
     */
    private class MeaningHeader extends LinearLayout {

        public TextView titleView;

        private boolean expanded;

        public ImageView arrowView;

        public MeaningHeader(Context context) {
            super(context);
            this.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            int paddingTop = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_shiyi_margin_top);
            this.setPadding(contentPadding, paddingTop, contentPadding, 0);
            this.setLayoutParams(lp);
            this.setGravity(Gravity.CENTER_VERTICAL);
            titleView = createTextView();
            // A zero width with weight 1 makes the title take all the width the arrow does not
            // use, so the arrow stays at the right edge.
            titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            int tb = resources.getDimensionPixelSize(R.dimen.word_detail_cixing_shiyi_margin_bottom);
            titleView.setPadding(0, tb, 0, tb);
            if (UiUtil.isDayMode(WordDetailView.this.context)) {
                titleView.setTextColor(resources.getColor(R.color.text_color));
            } else {
                titleView.setTextColor(resources.getColor(R.color.text_color_night));
            }
            int textSize = resources.getDimensionPixelSize(R.dimen.text_size_14sp);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.addView(titleView);
            arrowView = createArrowView();
            this.addView(arrowView);
        }

        /**
         * Each non-empty title resets the header to expanded with the up arrow, which matches the
         * example rows that bindMeaningGroup has just made visible; an empty title changes
         * nothing.
         */
        public void bindTitle(String title, int index) {
            if (!TextUtils.isEmpty(title)) {
                Drawable drawable = getResources().getDrawable(R.drawable.point);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(drawable, null, null, null);
                // The 5 dp gap between the bullet and the text is converted to pixels with the
                // display metrics.
                int drawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        5, getResources().getDisplayMetrics());
                titleView.setCompoundDrawablePadding(drawablePadding);
                titleView.setText(title);
                expanded = true;
                arrowView.setImageResource(R.drawable.arrow_up_transparent);
            }
        }

        public void setArrowHidden(boolean hidden) {
            if (hidden) {
                arrowView.setVisibility(INVISIBLE);
            } else {
                arrowView.setVisibility(VISIBLE);
            }
        }

        /**
         * Flips the state, swaps the arrow to match it, and returns the new state, true meaning
         * the examples should be shown.
         */
        public boolean toggleExpanded() {
            if (expanded) {
                expanded = false;
                arrowView.setImageResource(R.drawable.arrow_down_transparent);
            } else {
                expanded = true;
                arrowView.setImageResource(R.drawable.arrow_up_transparent);
            }
            return expanded;
        }
    }
}
