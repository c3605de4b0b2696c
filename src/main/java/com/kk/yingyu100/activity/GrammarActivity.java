/*
 * Shows a list of grammar topics and, in the same activity, the text of one topic. It does this by
 * swapping the content view between two views inflated once in onCreate. Lists and texts both come
 * back asynchronously through onResult, told apart by the request cookie. An item click switches
 * to the detail view and asks for that topic's text, and back returns to the list before leaving.
 */
package com.kk.yingyu100.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.book.db.GrammarQuery.GrammarRecord;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ConfirmDialog;

import java.util.List;

/**
 * The current book's grammar topics; a topic opens its text. Opened from the book catalog.
 */
public class GrammarActivity extends BaseActivity implements TaskExecutor.ResultCallback,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Cookies passed to BookDataManager and handed back to onResult; they only need to differ.
     */
    private static final int REQUEST_TOPICS = 41;
    private static final int REQUEST_CONTENT = 42;

    private View listRoot;
    private View detailRoot;
    private ListView topicList;
    private TextView detailTitle;
    private TextView detailContent;
    private List<GrammarRecord> topics;
    /**
     * Read once in onCreate; the adapter's row layout follows it too.
     */
    private boolean dayMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dayMode = UiUtil.isDayMode(this);
        listRoot = View.inflate(this, dayMode ? R.layout.activity_grammar : R.layout.activity_grammar_night, null);
        // The detail view has one layout for day and night and is reused for every topic.
        detailRoot = View.inflate(this, R.layout.activity_grammar_detail, null);
        setContentView(listRoot);
        topicList = (ListView) listRoot.findViewById(R.id.lv_grammar_list);
        topicList.setOnItemClickListener(this);
        listRoot.findViewById(R.id.title_back).setOnClickListener(this);
        // Both back buttons go through onClick to onBackPressed.
        detailRoot.findViewById(R.id.title_back).setOnClickListener(this);
        detailTitle = (TextView) detailRoot.findViewById(R.id.title_text);
        detailContent = (TextView) detailRoot.findViewById(R.id.tv_content);
        loadGrammarList();
    }

    final void loadGrammarList() {
        BookDataManager.getInstance().requestTopics(REQUEST_TOPICS, SettingDao.getBookId(this), this);
    }

    @Override
    public void onResult(int cookie, Object result) {
        if (cookie == REQUEST_TOPICS) {
            topics = (List<GrammarRecord>) result;
            // A null or empty list shows a dialog with OK only, and the list stays without an
            // adapter.
            if (topics == null || topics.isEmpty()) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.grammar_no_net);
                dialog.setOkText(R.string.yes);
                dialog.setShowCancel(false);
                dialog.setOkListener(new GrammarDismissListener(this, dialog));
                dialog.show();
                return;
            }
            topicList.setAdapter(new ArrayAdapter<GrammarRecord>(this,
                    dayMode ? R.layout.view_item_grammar : R.layout.view_item_grammar_night, R.id.title, topics) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    ((TextView) row.findViewById(R.id.title)).setText(getItem(position).title);
                    return row;
                }
            });
        } else if (cookie == REQUEST_CONTENT) {
            String content = (String) result;
            // The text is HTML; a null result shows an empty text.
            detailContent.setText(content == null ? "" : Html.fromHtml(content));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GrammarRecord topic = topics.get(position);
        detailTitle.setText(topic.title);
        // Clears the previous topic's text before the view shows, while the new text loads.
        detailContent.setText("");
        setContentView(detailRoot);
        BookDataManager.getInstance().requestTitle(REQUEST_CONTENT, topic.id, this);
        Analytics.onEvent(this, "grammar_item_click");
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // detailRoot has a parent only while it is the content view, because setContentView
        // detaches the old view.
        if (detailRoot.getParent() != null) {
            setContentView(listRoot);
        } else {
            super.onBackPressed();
        }
    }
}
