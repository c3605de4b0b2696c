/*
 * Shows the details of one word passed in EXTRA_WORD. A missing or empty word finishes the
 * activity at once. Otherwise it chooses the day or night layout, asks WordDetailHelper for the
 * word under request id 11 with this activity as the callback, and onResult hands the returned
 * WordRecord to the detail view.
 */
package com.kk.yingyu100.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.TaskExecutor.ResultCallback;
import com.kk.yingyu100.data.WordDetailHelper;
import com.kk.yingyu100.dict.WordDao2.WordRecord;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.WordDetailView;

public class BookWordDetailActivity extends BaseActivity implements View.OnClickListener, ResultCallback{

	public static final String EXTRA_WORD = "word";
	
	private Button backButton;

	private WordDetailView detailView;
	private String word;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		word = getIntent().getStringExtra(EXTRA_WORD);
		if (TextUtils.isEmpty(word)) {
			finish();
		} else {
            if (UiUtil.isDayMode(this)) {
                setContentView(R.layout.activity_book_word_detail);
            } else {
                setContentView(R.layout.activity_book_word_detail_night);
            }

			// initViews must run before loadWord, because the result is written into detailView.
			initViews();
			loadWord();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(this, "word_detail_resume");
	}
	
	private void loadWord() {
		// 11 is the request id that onResult matches when the word record arrives.
		WordDetailHelper.getInstance().getWordInfo(
				11,
				word, 122L, this);
	}
	
	private void initViews(){
		detailView = (WordDetailView)findViewById(R.id.word_detail);
		backButton = (Button)findViewById(R.id.book_word_detail_button_back);
		
		backButton.setOnClickListener(this);
	}

	@Override
	public void onResult(int requestId, Object result) {
		switch (requestId) {
			case 11:
				WordRecord word = (WordRecord)result;
				detailView.setViewsVaule(word);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backButton)){
			finish();
		}
	}
}
