/*
 * Runs the word search screen: text typed into the edit field is trimmed and sent down one of two
 * paths, chosen by whether it starts with an ASCII letter. A background LoadWordsTask fills
 * cachedWords from DictionaryDb using the query's first character. It then prefix-matches up to 15
 * entries into results, which ResultAdapter displays. Tapping a result or history row, the search
 * button or the keyboard's Done key asks WordDetailHelper for a detail, which comes back through
 * onResult. The Page value in pageState decides, through updatePage, which panels are visible, and
 * both tasks lock on the activity while they read or refill the shared word cache.
 */
package com.kk.yingyu100.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.data.WordDetailHelper;
import com.kk.yingyu100.dict.DictionaryDb;
import com.kk.yingyu100.dict.WordBase;
import com.kk.yingyu100.dict.WordDao.WordEntry;
import com.kk.yingyu100.dict.WordDao2.WordRecord;
import com.kk.yingyu100.provider.AsyncDictDatabase;
import com.kk.yingyu100.provider.SearchHistoryDb;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.AlertDialog;
import com.kk.yingyu100.view.MultiListView;
import com.kk.yingyu100.view.WordChineseDetailView;
import com.kk.yingyu100.view.WordDetailView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for text edits, clicks, editor actions, detail results and
 * Chinese detail item clicks, so each callback below branches on which view or result type fired
 * it.
 */
public class SearchActivity extends BaseActivity implements TextWatcher,View.OnClickListener,TextView.OnEditorActionListener,TaskExecutor.ResultCallback, WordChineseDetailView.OnItemClickListener {
    /**
     * Match limit for one lookup; FilterTask adds the current result count to it, so with 15 rows
     * shown a refilter asks for 30.
     */
    private static final int maxResultCount = 15;
    private int resultOffset;
    private ListView historyList;
    EditText searchEditText;
    private TextView inputText;
    private Button clearButton;
    MultiListView resultList;
    private WordDetailView englishDetailView;
    private WordChineseDetailView chineseDetailView; 
    private TextView resultPrompt;
    
    /**
     * Replaced as a whole by task output rather than appended to; ResultAdapter reads this field
     * on every call, so the new list shows after notifyDataSetChanged.
     */
    private List<SearchItem> results;
    /**
     * Dictionary words whose first character was loaded for cachedPrefix, reused while later
     * queries still start with that prefix.
     */
    private List<WordBase> cachedWords;
    /**
     * A single character, set only when a dictionary load returns a non-null list; it keeps the
     * case the user typed, so switching from "Cat" to "cat" forces a reload.
     */
    private String cachedPrefix; // 前缀
    /**
     * Trimmed text of the latest edit; both tasks compare their own query to it and drop results
     * for text the user has since changed.
     */
    private String currentQuery;
    private ResultAdapter resultAdapter;
    HistoryAdapter historyAdapter;
    private TextView backButton;
    InputMethodManager inputMethodManager;
    List<SearchHistoryDb.SearchEntry> history;
    private TextView searchButton;
    private TextView clearHistoryButton;
    
    /**
     * Checked first in afterTextChanged; while true, edits to the field start no search and change
     * no page.
     */
    private boolean ignoreTextChange=false; 
    
    /**
     * Current screen state; updatePage applies it, and onBackPressed, onClick and
     * showLoadedMatches read it to pick the next one.
     */
    Page pageState = Page.PAGE_NONE; 
    
    /*
     * 搜索面板activity, 主要分为无输入，有输入，释义页
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// If super.onCreate or setContentView throws, the activity finishes and returns before any
    	// findViewById call, so nothing below runs without a layout.
    	try{
	        super.onCreate(savedInstanceState);   
	        // The layout and header colours are chosen by UiUtil.isDayMode. The item layouts
	        // in both adapters follow the same test, so all of them must use one rule.
	        boolean isDayMode=UiUtil.isDayMode(this);
	    	if(isDayMode){    		
		        setContentView(R.layout.activity_search); 
			    }else{
			    	setContentView(R.layout.activity_search_night); 
			    }
	    } 
	    catch (Exception e)
	    {
	    	finish(); 
	    	return;
	    } 
        // Both start as empty strings so the tasks' equals and startsWith checks have non-null
        // values before the first edit.
        currentQuery = "";
        cachedPrefix="";
        // 返回键 
        backButton = (TextView)findViewById(R.id.button_back); 
        // 搜索输入框
        searchEditText = (EditText) findViewById(R.id.edit_search_input);
        // 重新编辑搜索词按钮  
        inputText = (TextView)findViewById(R.id.tv_search_input); 
        // 清除搜索关键词按钮
        clearButton = (Button) findViewById(R.id.button_clear_input);
        // 搜索结果列表
        resultList = (MultiListView)findViewById(R.id.search_list_result); 
        // 英文词条显示页
        englishDetailView = (WordDetailView)findViewById(R.id.search_word_detail);
        
        chineseDetailView = (WordChineseDetailView)findViewById(R.id.search_word_chinese_detail);
        
        // 缺省搜索提示文字 
        resultPrompt = (TextView)findViewById(R.id.search_result_prompt);
        // 搜索按钮
        searchButton = (TextView)findViewById(R.id.search_button);
        // 搜索历史列表
        historyList = (ListView)findViewById(R.id.search_list_history);  
        // 默认头文件
        View header = getLayoutInflater().inflate(R.layout.view_header_search_list, null);  
        // Results-list header, coloured with the same day/night rule as the history header below.
        TextView nameTV=(TextView)header.findViewById(R.id.header_name);  
        boolean isDayMode=UiUtil.isDayMode(this);
    	if(isDayMode){    		
    		header.setBackgroundResource(R.color.cut_block_color);
    		header.findViewById(R.id.header_cut_line).setBackgroundResource(R.color.cut_line_color);
    		nameTV.setTextColor(this.getResources().getColor(R.color.text_detail_color));
    			    }else{
    			    	header.setBackgroundResource(R.color.cut_block_color_night);
    			    	nameTV.setTextColor(this.getResources().getColor(R.color.text_detail_color_night));
    			    	header.findViewById(R.id.header_cut_line).setBackgroundResource(R.color.cut_line_color_night);
    			    }        
        nameTV.setText(R.string.search_item_prompt_text);
        // Added before setAdapter because older ListView versions reject headers added after an
        // adapter is set.
        resultList.addHeaderView(header);   

        // 添加历史头文件(放同一个界面了,设置时改变显示状态)
        header=getLayoutInflater().inflate(R.layout.view_header_search_list, null);  
        nameTV=(TextView)header.findViewById(R.id.header_name);
        nameTV.setText(R.string.search_item_history_text);
        if(UiUtil.isDayMode(this)){    		
    		header.setBackgroundResource(R.color.cut_block_color);
    		header.findViewById(R.id.header_cut_line).setBackgroundResource(R.color.cut_line_color);
    		nameTV.setTextColor(this.getResources().getColor(R.color.text_detail_color));
    			    }else{
    			    	header.setBackgroundResource(R.color.cut_block_color_night);
    			    	header.findViewById(R.id.header_cut_line).setBackgroundResource(R.color.cut_line_color_night);
    			    	nameTV.setTextColor(this.getResources().getColor(R.color.text_detail_color_night));
    			    }    
        // 清空按钮
        clearHistoryButton=(TextView)header.findViewById(R.id.header_option);
        // Only the history header shows its option button, which serves as the clear-history
        // control.
        clearHistoryButton.setVisibility(View.VISIBLE);
        historyList.addHeaderView(header);
        // 给ListView添加底部刷新监听事件
        resultList.setFooterAble(true);
        resultList.setHeaderAble(false);
        resultList.setOnRefreshListener(new SearchLoadListener(this));
        // 清空历史点击事件
        clearHistoryButton.setOnClickListener(this);
        // 按钮点击事件
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        inputText.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);  
        clearButton.setOnClickListener(this);
        chineseDetailView.setOnItemClickListener(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        // Lists start empty rather than null so both adapters' getCount work before any load.
        results = new ArrayList<SearchItem>();
        cachedWords = new ArrayList<WordBase>();
        history = new ArrayList<SearchHistoryDb.SearchEntry>();
        // 适配器
        resultAdapter = new ResultAdapter();
        resultList.setAdapter(resultAdapter);
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter); 
        // Starting in PAGE_NONE also schedules the delayed runnable inside updatePage.
        pageState = Page.PAGE_NONE; 
        updatePage(pageState);
        // 加载历史记录
        loadHistory();
    }

    /**
     * From a detail page, the next page depends on the edit text, results and history, for example
     * text "app" with 5 results leads to PAGE_INPUT_ENGLISH; from any other page the activity
     * finishes.
     */
    @Override
    public void onBackPressed(){
    	if(pageState==Page.PAGE_DETAIL_CHINESE){
    		// With empty input the page returns to PAGE_HISTORY whether or not history has rows.
    		if(TextUtils.isEmpty(searchEditText.getText().toString())){
    			if(history.size()==0){ 
    				pageState=Page.PAGE_HISTORY;
    			}else{ 
    				pageState=Page.PAGE_HISTORY;
    			}
    		}else{
    			// Text but no results: PAGE_INPUT_NONE when history is empty, otherwise
    			// PAGE_INPUT_HISTORY.
    			if(results.size()==0){
    				if(history.size()==0){
    					pageState=Page.PAGE_INPUT_NONE;    					
    				}else{
    					pageState=Page.PAGE_INPUT_HISTORY;
    				}
    			}else{
    				pageState=Page.PAGE_INPUT_CHINESE;
    			}
    		}
    		updatePage(pageState);
    	}else if(pageState==Page.PAGE_DETAIL_ENGLISH){ 
    		// Same choice as the Chinese branch, except that existing results lead back to the
    		// English input page.
    		if(TextUtils.isEmpty(searchEditText.getText().toString())){
    			if(history.size()==0){ 
    				pageState=Page.PAGE_HISTORY;
    			}else{ 
    				pageState=Page.PAGE_HISTORY;
    			}
    		}else{
    			if(results.size()==0){
    				if(history.size()==0){
    					pageState=Page.PAGE_INPUT_NONE;    					
    				}else{
    					pageState=Page.PAGE_INPUT_HISTORY;
    				}
    			}else{
    				pageState=Page.PAGE_INPUT_ENGLISH;
    			}
    		}
    		updatePage(pageState);
    	}else{ 
    		finish();
    	}
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a "search_resume" analytics event each time the screen comes to the front.
		Analytics.onEvent(this,"search_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
    /**
     * 点击事件，如搜索按钮，重编搜索词输入框，清除按钮，清空按钮等等
     */
	@Override
	public void onClick(View v) {
		if (v.equals(backButton))
		{ 
			// The keyboard is hidden while the edit field still has its window token, before the
			// activity finishes.
			hideKeyboard();
			finish();
		}
		else if(v.equals(clearButton)){ 
			inputText.setText("");
			// Clearing the field fires afterTextChanged with empty text, which clears results and
			// picks PAGE_NONE or PAGE_HISTORY; loadHistory then refreshes history asynchronously.
			searchEditText.setText("");
			loadHistory();

			Analytics.onEvent(this,"search_input_clear_click");
      	} 
		else if (v.equals(inputText))
		{ 
			// Tapping the title shown on a detail page returns to editing; the new page comes from
			// the text, results and history.
			inputText.setText("");
			if(TextUtils.isEmpty(searchEditText.getText().toString())){ 
				if(history.size()==0){
					pageState=Page.PAGE_NONE;   					
				}else{
					pageState=Page.PAGE_HISTORY;
				} 
			}else{
				if(results.size()>0){
					// With results present, only a detail page maps to an input page; any other
					// state stays as it is and is only logged.
					if(pageState==Page.PAGE_DETAIL_CHINESE){ 
						pageState=Page.PAGE_INPUT_CHINESE;
					}else if(pageState==Page.PAGE_DETAIL_ENGLISH){
						pageState=Page.PAGE_INPUT_ENGLISH;
					}else{ 
						LogUtils.log(pageState.toString());
					}
				
				}else{ 
					if(history.size()==0){
						pageState=Page.PAGE_INPUT_NONE;   					
					}else{
						pageState=Page.PAGE_INPUT_HISTORY;
					} 
				} 
			}
			updatePage(pageState);
			// Runs after updatePage so the delayed runnable is posted for the page now showing.
			scheduleDelayedAction(); 
		}
		else if(v.equals(clearHistoryButton)){ 
			showClearHistoryDialog();
			
		}
		else if(v.equals(searchButton)){
			// Presses are ignored while either detail view is visible.
			if(englishDetailView.getVisibility()==View.VISIBLE || chineseDetailView.getVisibility()==View.VISIBLE){
				
			}else{
				hideKeyboard();    	 
				search(searchEditText.getText().toString());
				}
			}
		
	}
	
	private void showClearHistoryDialog(){
		// Both buttons get listeners built with this activity and the dialog; the OK button's
		// listener is ClearSearchHistoryListener.
		AlertDialog dialog=new AlertDialog(this);
		dialog.setTitle(R.string.delete_search_history_all_click);
		dialog.setCancelText(R.string.no); 
		dialog.setOkText(R.string.yes); 
		dialog.setOnCancelClickListener(new SearchDialogClickListener(this, dialog));
		dialog.setOnOkClickListener(new ClearSearchHistoryListener(this,dialog));
		dialog.show(); 
		 
		Analytics.onEvent(this,"search_clear_history_click");
	}
	
    public static void enableTextSelection(EditText text) {
        // setTextIsSelectable exists only from API 11, hence the version test.
        if (Build.VERSION.SDK_INT > 10) {
            text.setTextIsSelectable(true);
        }
    }
    /**
     * 为编辑框设置 按下“完成”键盘事件，相当于手动点击搜索键
     */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		 boolean handled = false;
         // Only IME_ACTION_DONE is handled; other actions return false so the system's default
         // handling still runs.
         if (actionId == EditorInfo.IME_ACTION_DONE) {
             hideKeyboard();    	
             String name=searchEditText.getText().toString();
             search(name);
             handled = true;
         } 
         return handled;
	}
	 /**
	  * Binds history entries to rows; the row click listener is set once per inflation, and the
	  * entry travels in the row's tag.
	  */
	 class HistoryAdapter extends BaseAdapter implements View.OnClickListener {
        private TextView titleView;
        private TextView detailView;
 
        public HistoryAdapter() { 
        }

        @Override 
        public int getCount() {
            return history.size();
        }

        @Override 
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override 
        public long getItemId(int position) {
            return position;
        }

        @Override 
        public View getView(int position, View convertView, ViewGroup parent) {
        	SearchHistoryDb.SearchEntry e = history.get(position);
        	
        	View contentView;
            // A recycled view is reused only when its id is search_item_line; otherwise a day or
            // night row is inflated, following UiUtil.isDayMode.
            if (convertView == null || convertView.getId() != R.id.search_item_line) {
            	if(UiUtil.isDayMode(getApplicationContext())){
            		contentView= getLayoutInflater().inflate(R.layout.view_item_search_list, null);   
        		    }else{
        		    	contentView= getLayoutInflater().inflate(R.layout.view_item_search_list_night, null);   
        		    }
            	contentView.setOnClickListener(this);
            } else {
            	contentView=convertView;
            }

            titleView=(TextView)contentView.findViewById(R.id.text_search);
            detailView=(TextView)contentView.findViewById(R.id.text_shiyi);
            // The tag is set on every bind so a recycled row's click reports the entry now shown
            // in it.
            contentView.setTag(e);

            // Word entries show text and detail, suggestions show text only; any other type is
            // logged with a stack, and the row keeps whatever text it had.
            if (e.type == SearchItem.TYPE_WORD) {
                titleView.setText(e.text);
                detailView.setText(e.detail);
            } else if (e.type == SearchItem.TYPE_SUGGESTION) {
                titleView.setText(e.text); 
                detailView.setText("");
            } else {
            	LogUtils.logStack();
            }

            return contentView;
        }

        @Override
        public void onClick(View v) {
        	// Word entries open an English detail request and suggestions a Chinese one; other
        	// types do nothing.
        	SearchHistoryDb.SearchEntry e = (SearchHistoryDb.SearchEntry) v.getTag();

            if (e.type == SearchItem.TYPE_WORD) {
            	requestEnglishDetail(e.text);
            } else if (e.type == SearchItem.TYPE_SUGGESTION) {
            	requestChineseDetail(e.text);
            } 
        }
    }

    /**
     * Same row handling as HistoryAdapter, but over results, whose list object the tasks replace.
     */
    private class ResultAdapter extends BaseAdapter implements View.OnClickListener {
        private TextView titleView;
        private TextView detailView;

        public ResultAdapter() {
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchItem e = results.get(position); 
            View contentView;
            // Same reuse test and day/night choice as the history rows.
            if (convertView == null || convertView.getId() != R.id.search_item_line) {
            	if(UiUtil.isDayMode(getApplicationContext())){
            		contentView= getLayoutInflater().inflate(R.layout.view_item_search_list, null);   
        		    }else{
        		    	contentView= getLayoutInflater().inflate(R.layout.view_item_search_list_night, null);   
        		    }
            	contentView.setOnClickListener(this);
                
            } else {
            	contentView=convertView;
            }
            titleView=(TextView)contentView.findViewById(R.id.text_search);
            detailView=(TextView)contentView.findViewById(R.id.text_shiyi);
            contentView.setTag(e);

            // Word items show their meaning, which matchPrefix fills with the phonetic;
            // suggestions leave the second line empty.
            if (e.type == SearchItem.TYPE_WORD) {
                titleView.setText(e.word);
                detailView.setText(e.meaning);
            } else if (e.type == SearchItem.TYPE_SUGGESTION) {
                titleView.setText(e.word);
                detailView.setText("");
            } else {
                LogUtils.logStack();
            }

            return contentView;
        }

        @Override
        public void onClick(View v) {
            // Each row carries its SearchItem as tag, set in getView.
            SearchItem e = (SearchItem)v.getTag();

            if (e.type == SearchItem.TYPE_WORD) {
            	requestEnglishDetail(e.word);
            } else if (e.type == SearchItem.TYPE_SUGGESTION) { 
            	requestChineseDetail(e.word);
            } 
        }
    } 

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	} 
	/**
	 * 查询文字改变后，首先判断字符串是否为空，接着按首字符是否为英文字母分别加载匹配结果
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Only afterTextChanged reacts to edits; the two callbacks above are empty.
		if(ignoreTextChange){ 
			return;
		}
		String text=s.toString(); 
		// Leading characters up to ' ' are stripped, so "  cat" becomes "cat" and goes to
		// handleValidQuery, while "  " becomes "" and reaches handleQuery, which clears results
		// and shows PAGE_NONE.
		if(text.length()>0){
			clearButton.setVisibility(View.VISIBLE);
			String str =trimLeadingSpaces(text);
            currentQuery = str;
			if(startsWithLetter(str)){
				handleValidQuery(str);
			}else{ 
				handleQuery(str);
			}
		}else{ 
			//清空显示结果集
			results.clear();
        	resultAdapter.notifyDataSetChanged();
        	resultList.setSelection(0); 
       	 	if(history.size()==0){
       		 pageState=Page.PAGE_NONE;   					
       		 updatePage(pageState);
       	 	} else{ 
       	 	 	pageState=Page.PAGE_HISTORY;
       	 	 	updatePage(pageState);
       	 	}
		}
		   	
	}

	/**
	 * Non-letter input, such as Chinese characters, goes straight to loadWords without validation.
	 */
	private void handleQuery(String query) {
        if (query.length() == 0) {
        	results.clear();
        	resultAdapter.notifyDataSetChanged();
        	resultList.setSelection(0); 
       	 	pageState=Page.PAGE_NONE;   
       	 	updatePage(pageState); 
        } else {
        	loadWords(query);
        }
    }

	private void handleValidQuery(String query) {
        // If AppUtils.isValidQuery rejects the text, nothing happens and the previous results and
        // page stay on screen.
        if (AppUtils.isValidQuery(query)) {
	            if (query.length() == 0) {
	            	results.clear();
	            	resultAdapter.notifyDataSetChanged();
	            	resultList.setSelection(0); 
	           	 	pageState=Page.PAGE_NONE;   
	           	 	updatePage(pageState); 
	            } else {
	            	loadWords(query);
	            }
        }
    }
	/**
	 * Tests ASCII letters only: "Zoo" gives true, "é" or "1" gives false, and null or empty gives
	 * false.
	 */
	public static boolean startsWithLetter(String query){
 		if(TextUtils.isEmpty(query)){
 			return false;
 		}
 		return (query.charAt(0) >= 'A' && query.charAt(0) <= 'Z') ||
 	 			(query.charAt(0) >= 'a' && query.charAt(0) <= 'z');
 		
 	}
	/**
	 * Strips only leading characters with a code up to ' ' (spaces and control characters);
	 * trailing ones stay, so "\tdog " becomes "dog ". The same instance is returned when nothing
	 * is stripped.
	 */
	public String trimLeadingSpaces(String text) {
        if (text == null) {
            return null;
        }

        int i = 0;
        int j = text.length()-1;

        while (i <= j && text.charAt(i) <= ' ') {
            i++;
        }

        if (i == 0) {
            return text;
        }

        return text.substring(i);
    }
	
	/**
	 * Passes the current result count as the offset, so FilterTask asks for that many more rows
	 * than maxResultCount: 15 shown gives capacity 30.
	 */
	final void reloadResults() {
        if (cachedWords != null && currentQuery != null) {
            filterResults(currentQuery, "" + results.size());
        }
    }
	
	@SuppressLint("NewApi")
	private void loadWords(String query) {
        LoadWordsTask task = new LoadWordsTask();
        // From API 11 AsyncTask.execute runs tasks one at a time, so the thread pool is named to
        // let lookups run concurrently; the lock in doInBackground then orders their use of the
        // cache.
        if (Build.VERSION.SDK_INT > 10) {
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{query}); 
        } else {
            task.execute(new String[]{query});
        }
    }
	
	@SuppressLint("NewApi")
    private void filterResults(String query, String offset) {
        FilterTask task = new FilterTask();
        if (Build.VERSION.SDK_INT > 10) { 
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{query, offset}); 
        } else {
            task.execute(new String[]{query, offset});
        }
    }
	
	/**
	 * Re-matches the cached words with a larger capacity without going back to the dictionary.
	 */
	private class FilterTask extends AsyncTask {
        private String query;
        private Integer historySize;

        @Override
        protected Object doInBackground(Object... params) {
            // Locks on the activity, as LoadWordsTask does, so matching never runs while that task
            // clears and refills cachedWords.
            synchronized (SearchActivity.this) {
                return computeMatches((String[])params);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            showMatches((List<SearchItem>)result);
        }

        /**
         * Expects the query first and a decimal count second; a missing or empty query returns
         * null, which showMatches logs and ignores.
         */
        protected List<SearchItem> computeMatches(String... query) {
            if (query == null || query.length == 0) {
                return null;
            } else {
                if (query[0].length() == 0) {
                    return null;
                }
                this.query = query[0];
            }

            List<SearchItem> result = new LinkedList<SearchItem>();
	
            historySize = Integer.valueOf(query[1]);
	
	        // The first character picks the matcher: letters get case-variant word matches,
	        // anything else suggestion matches.
	        if (startsWithLetter(this.query.substring(0, 1))) {
	        	result= matchWithCaseVariants(cachedWords, maxResultCount+historySize, this.query);
	        } else { 
	        	result=matchHintPrefix(cachedWords, maxResultCount + historySize, this.query);
	        }

            return result;
        }

        protected void showMatches(List<SearchItem> matches) {
            super.onPostExecute(matches);

            // Results for a query that is no longer currentQuery are dropped, so a slow task
            // cannot overwrite newer input.
            if (matches == null || query == null || !query.equals(currentQuery)) {
                if (matches == null) LogUtils.logStack();
                if (query == null) LogUtils.logStack();
                return;
            }

            // Results change only if this pass found more than were already shown: with 15 shown,
            // 22 matches replace the list and 15 leave it as it is. The page state is not changed
            // here.
            if (matches.size() > historySize) {
                results = matches;
                resultAdapter.notifyDataSetChanged();
                
            }
        } 
    }
	
	/**
	 * Loads the dictionary slice for the query's first character when needed, then matches up to
	 * maxResultCount entries.
	 */
	private class LoadWordsTask extends AsyncTask {
		private String query;
		
		@Override	
        protected Object doInBackground(Object... params) {
            synchronized (SearchActivity.this) {
                return loadAndMatch((String[])params);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            showLoadedMatches((List<SearchItem>)result);
        }
   
        protected List<SearchItem> loadAndMatch(String... query) {
        	if (query == null || query.length == 0) {
                return null;
            } else {
                if (query[0].length() == 0) {
                    return null;
                }
                this.query = query[0];
            }

            List<SearchItem> result = new LinkedList<SearchItem>();
        	
        	// Example: the first query "cat" finds the cache empty and loads it; "cats" starts
        	// with "c" and reuses it; "dog" reloads for "d".
        	if(cachedWords == null || cachedWords.size() == 0 || !this.query.startsWith(cachedPrefix)) {//缓存结果为空，或则缓存中结果与查询前缀不符 则重新加载缓存
                if (cachedWords != null) {
                	cachedWords.clear();
                }
                // For a letter both case forms are loaded and appended, "C" then "c", so the cache
                // holds words of either case; cachedPrefix keeps the case as typed.
                String c=this.query.substring(0, 1);
                if(startsWithLetter(c)){
                	List<WordRecord> words =DictionaryDb.getInstance().listWordsByPinyin(c.toUpperCase(Locale.getDefault()), 66L);
                    if (words != null) {
                        if (cachedWords == null) {
                        	cachedWords = new ArrayList<WordBase>();
                        }
                        cachedWords.addAll(words);
                        cachedPrefix = c; //保证缓存查询词首字母大小写结果
                    }
                  List<WordRecord> wordsLower =DictionaryDb.getInstance().listWordsByPinyin(c.toLowerCase(Locale.getDefault()), 66L);
                    if (wordsLower != null) {
                        if (cachedWords == null) {
                        	cachedWords = new ArrayList<WordBase>();
                        }
                        cachedWords.addAll(wordsLower);
                        cachedPrefix = c; //保证缓存查询词首字母大小写结果
                    }
                    
                }else{
                	// Non-letter first characters load suggestion entries instead.
                	List<WordEntry> words =DictionaryDb.getInstance().listWordEntriesByPinyin(c, 2L);
                    if ( words != null) {
                        if (cachedWords == null) {
                        	cachedWords = new ArrayList<WordBase>();
                        }
                        cachedWords.addAll(words);
                        cachedPrefix = c;
                    }
                }       	
            }
            
            // The matcher is chosen by the cached prefix, so a cache loaded for a letter yields
            // TYPE_WORD items and any other cache TYPE_SUGGESTION items.
            if(startsWithLetter(cachedPrefix)){
            	result= matchWithCaseVariants(cachedWords, maxResultCount, this.query);
            }else {
            	result=matchHintPrefix(cachedWords, maxResultCount, this.query);
            }
            
            return result;
        }
        protected void showLoadedMatches(List<SearchItem> matches) {
            super.onPostExecute(matches);

            // Same stale-query check as FilterTask.
            if (matches == null || query == null || !query.equals(currentQuery)) {
                if (matches == null) LogUtils.logStack();
                if (query == null) LogUtils.logStack();
                return;
            }
            // An empty match list leaves the previous results and page untouched.
            if(matches.size()==0){
            	
            }else { 
            	//有自动补全结果
                results = matches;
                resultAdapter.notifyDataSetChanged();
                // While a detail page is showing, results are refreshed but the page stays put.
                if(pageState==Page.PAGE_DETAIL_CHINESE || pageState==Page.PAGE_DETAIL_ENGLISH){
                	return;
                }
                if(startsWithLetter(cachedPrefix)){
                	pageState=Page.PAGE_INPUT_ENGLISH;
                	
                }
                	else{
                	pageState=Page.PAGE_INPUT_CHINESE;
                }            
                updatePage(pageState);
            }
        } 
    }
	// 先按原词前缀匹配，不足时从末尾起翻转字母大小写继续匹配
	private List<SearchItem> matchWithCaseVariants(List<WordBase> words,int capacity,String query){
		// Exact-prefix matches come first; case variants only fill the remaining capacity.
		List<SearchItem> matches = matchPrefix(words, capacity, query); 
		if (words != null && !TextUtils.isEmpty(query) && capacity > 0 && matches.size() < capacity) { 
			char[] chars;
			int length=query.length(); 
			// For each position from last to first, a fresh copy of the query has that letter's
			// case flipped, then each later position is flipped in turn with matches added after
			// every flip. "ab" tries "aB", then "Ab" and "AB".
			for (int i = length-1; i >=0; i--) {
				try {
					chars = query.toCharArray();
					// The test passes only ASCII letters; other positions start no variants.
					if (chars[i] >= 'A' && (chars[i] <= 'Z' || chars[i] >= 'a') && chars[i] <= 'z') { 
						chars[i] = Character.isUpperCase(chars[i]) ? Character.toLowerCase(chars[i]) : Character.toUpperCase(chars[i]);
						String wString = joinChars(chars);

						// The request shrinks as matches grow; once capacity is used up,
						// matchPrefix gets 0 and returns an empty list.
						matches.addAll(matchPrefix(words, capacity - matches.size(), wString));

						for (int k = length -1; k > i; --k) {
							chars[k] = Character.isUpperCase(chars[k]) ? Character.toLowerCase(chars[k]) : Character.toUpperCase(chars[k]);
							wString = joinChars(chars);
							
							if (capacity < matches.size()) {
								LogUtils.log(capacity+" "+matches.size());
							}
							matches.addAll(matchPrefix(words, capacity - matches.size(), wString));
						}
					}
				}catch(Exception ex)
				{
					// The error is reported with the file and line of this method's frame, and the
					// variant loop stops, keeping the matches found so far.
					final StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
					String location=stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber();
					String error=ex.toString();
					Analytics.reportError(location,error,"error_report_activity","error_activity_key");
					LogUtils.log(error);
					break;
				}
			} 
		}		
		return matches;
	}
	/**
	 * Scans words in list order and keeps the first capacity entries whose word starts with
	 * prefix, as TYPE_WORD items with the phonetic as meaning; null words or a capacity of 0 or
	 * less give an empty list.
	 */
	private List<SearchItem> matchPrefix(List<WordBase> words, int capacity, String prefix) {
		int cnt = 0;
		List<SearchItem> results = new ArrayList<SearchItem>( );
		if (words != null && capacity > 0) {
	     	int wordCount = words.size();
	        for (int i = 0; i < wordCount ; i++) {
	        	try{
	        		if (words.get(i).word.startsWith(prefix)) {
	        			SearchItem searchItem=new SearchItem(SearchItem.TYPE_WORD,words.get(i).word ,words.get(i).phonetic);
	        			results.add(searchItem);
	        			++cnt;
	        		}
	        		// Checked after every word, so the scan stops as soon as the limit is reached.
	        		if (cnt >= capacity) {
	        			break;
	        		}
	        	}catch(Exception ex){
					// An exception stops the scan, and the partial list is returned.
					final StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
					String location=stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber();
					String error=ex.toString();
					Analytics.reportError(location,error,"error_report_activity","error_activity_key");
					LogUtils.log(error);
					break;
				}
	        }
		}
		else
        {
            if (words == null) LogUtils.logStack();
            if (capacity < 0) LogUtils.logStack();
        }
		return results;
	}
	
	/**
	 * Same ordered scan as matchPrefix, but it builds TYPE_SUGGESTION items with no meaning, and
	 * an empty prefix gives an empty list.
	 */
	private List<SearchItem> matchHintPrefix(List<WordBase> words, int capacity, String prefix) { 
		int cnt = 0;
		List<SearchItem> results = new ArrayList<SearchItem>( );
		if (words != null && !TextUtils.isEmpty(prefix) && capacity > 0) {
	     	int wordCount = words.size();
	        for (int i = 0; i < wordCount ; i++) {
	        	try{
	        		if (words.get(i).word.startsWith(prefix)) { 
	        			SearchItem searchItem=new SearchItem(SearchItem.TYPE_SUGGESTION,words.get(i).word);
	        			results.add(searchItem); 
	        			++cnt;
	        		}
	        		// Keeps scanning until the count reaches capacity, then breaks.
	        		if (cnt < capacity) {
	        			continue;
	        		}
	        		break;
	        	}catch(Exception ex){
					final StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
					String location=stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber();
					String error=ex.toString();
					Analytics.reportError(location,error,"error_report_activity","error_activity_key");
					LogUtils.log(error);
					break;
				}
	        }
		}
		return results;
	}
    
	/**
	 * Gives the same string as new String(chars).
	 */
	private String joinChars(char[] chars) { 
		String ext = "";
		for (char ch : chars) {
			ext += ch;
		}
   	return ext;
	}
	
	private void requestChineseDetail(String name){
		if(!TextUtils.isEmpty(name)){
			// The result comes back through onResult under the same type number, 23, with this
			// activity as callback; empty names send no request.
			WordDetailHelper.getInstance().getWordEntry(23, name, 10L, this);
		}
	}
	
    private void requestEnglishDetail(String name) { 
    	if(!TextUtils.isEmpty(name)){
    		// The result comes back through onResult as type 1.
    		WordDetailHelper.getInstance().getWordInfo(1, name, 122L,this); 
    	}
    }

	private void loadHistory() { 
		// Loads asynchronously; SearchHistoryCallback is handed this activity.
		AsyncDictDatabase.getInstance(this).loadSettings(1, this, 
				new SearchHistoryCallback(this)); 
	} 
	
	private void search(final String value){
    	if (!TextUtils.isEmpty(value)) {
    		// Routed by the first character, as typing is: ASCII letters go to the English detail
    		// request, anything else to the Chinese one.
    		if(startsWithLetter(value)){
	    		requestEnglishDetail(value);
	    		}else{
	    		requestChineseDetail(value);
	    		}
    	}
	}

	/*
	 * 接收页面结果显示
	 */
	@Override
	public void onResult(int type, Object result) {
        // Each case matches the type number passed by requestEnglishDetail or
        // requestChineseDetail; a null result leaves the page unchanged.
        switch (type) {
        	case 1: {
                final WordRecord e = (WordRecord)result;
                if (e != null) {
                    hideKeyboard(); 
                    // The word goes into the title view that replaces the edit field on detail
                    // pages.
                    inputText.setText(e.word);
                    pageState=Page.PAGE_DETAIL_ENGLISH;
                    updatePage(pageState);

                    // A negative id binds no word: the view is given null instead.
                    if (e.id >= 0) {
                        englishDetailView.bindWord(e, true); 
                    } else {
                    	englishDetailView.setViewsVaule(null);
                    }
                    Analytics.onEvent(this,"search_detail_show_count");
                }
                break;
            }
            case 23: {
                // Chinese detail result, handled like the English one but without an analytics
                // event.
                final WordEntry e = (WordEntry)result;
                if (e != null) {
                    hideKeyboard(); 
                    inputText.setText(e.word);
                    pageState=Page.PAGE_DETAIL_CHINESE;  
                    updatePage(pageState); 
                    if (e.id >= 0) {   
                    	chineseDetailView.setViewsVaule(e);
                    } else {
                    	chineseDetailView.setViewsVaule(null);
                    }
                }
                break;
            }
            
        }
		
	}
	
	final void updatePage(Page state){
		// Every state sets the visibility of every panel, so nothing carries over from the
		// previous page; only PAGE_NONE schedules the delayed runnable.
		switch (state) {
		case PAGE_NONE: 
			clearButton.setVisibility(View.GONE);
			searchEditText.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			inputText.setVisibility(View.GONE);
			resultPrompt.setVisibility(View.VISIBLE);
			englishDetailView.setVisibility(View.GONE);
			chineseDetailView.setVisibility(View.GONE);
			searchEditText.setClickable(true);
			
			scheduleDelayedAction(); 
			break;
		case PAGE_HISTORY:
			clearButton.setVisibility(View.GONE);
			searchEditText.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.GONE);
			resultPrompt.setVisibility(View.GONE);
			englishDetailView.setVisibility(View.GONE);
			chineseDetailView.setVisibility(View.GONE);
			break;

		case PAGE_INPUT_NONE:
			clearButton.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			inputText.setVisibility(View.GONE);
			resultPrompt.setVisibility(View.VISIBLE);
			englishDetailView.setVisibility(View.GONE);
			chineseDetailView.setVisibility(View.GONE);
			break;
		case PAGE_INPUT_HISTORY:
			clearButton.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.GONE);
			resultPrompt.setVisibility(View.GONE);
			englishDetailView.setVisibility(View.GONE);
			chineseDetailView.setVisibility(View.GONE);
			break;
		case PAGE_INPUT_CHINESE:
			clearButton.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.GONE);
			resultPrompt.setVisibility(View.GONE);
			englishDetailView.setVisibility(View.GONE);
			chineseDetailView.setVisibility(View.GONE);
			break;
		case PAGE_INPUT_ENGLISH:
			clearButton.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.GONE);
			resultPrompt.setVisibility(View.GONE);
			englishDetailView.setVisibility(View.GONE);
			chineseDetailView.setVisibility(View.GONE);
			break;  
		case PAGE_DETAIL_CHINESE: 
			clearButton.setVisibility(View.VISIBLE);
			// Detail states hide the edit field and show the title view holding the looked-up
			// word.
			searchEditText.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			inputText.setVisibility(View.VISIBLE);
			resultPrompt.setVisibility(View.GONE);
			englishDetailView.setVisibility(View.GONE);
			chineseDetailView.setVisibility(View.VISIBLE);
			break; 
		case PAGE_DETAIL_ENGLISH:
			clearButton.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			inputText.setVisibility(View.VISIBLE);
			resultPrompt.setVisibility(View.GONE);
			englishDetailView.setVisibility(View.VISIBLE);
			chineseDetailView.setVisibility(View.GONE);
			break;
		default:
			LogUtils.log(state.toString());
			break;
		}
	}
	   
	private void hideKeyboard() { 
	    // Uses the edit field's window token, with no flags.
	    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); 
		
	}
	
	 final void scheduleDelayedAction() {
	        // The Handler binds to the calling thread's Looper, so this must be called from the
	        // main thread, as every call here is; the runnable runs 250 ms later.
	        final android.os.Handler h = new android.os.Handler();

	        h.postDelayed(new SearchShowKeyboardRunnable(this), 250L);
	    }

	@Override
	public void onItemClick(String pinyin, String chinese) {
		// Opens BookWordDetailActivity with the pinyin as the "word" extra, then stores the pair
		// in search history as TYPE_WORD.
		Intent intent = new Intent(this,BookWordDetailActivity.class);
		intent.putExtra("word", pinyin);
		startActivity(intent); 
		SearchHistoryDb.addHistory(this, pinyin, chinese, SearchItem.TYPE_WORD);
	}
	/**
	 * The type constants are also compared with history entries' type field in HistoryAdapter.
	 */
	private  class SearchItem {  
	    // 搜索历史
		public static final int TYPE_WORD = 1;
	    // 搜索提示 (模糊搜索匹配)
	    public static final int TYPE_SUGGESTION = 2;
	    
	    public int type;
	    public String word;
	    public String meaning;

	    public SearchItem(int type, String word, String meaning) {
	        this.type = type;
	        this.word = word;
	        this.meaning = meaning;
	    }

	    public SearchItem(int type, String word) {
	        this.type = type;
	        this.word = word;
	        // An empty meaning lets adapters call setText without a null check.
	        this.meaning = ""; 
	    }
	}

	/**
	 * INPUT_ states are used while the field has text, DETAIL_ states while a detail view is
	 * shown.
	 */
	enum Page{
		PAGE_NONE,PAGE_HISTORY,PAGE_INPUT_NONE,PAGE_INPUT_HISTORY,PAGE_INPUT_CHINESE,PAGE_INPUT_ENGLISH,PAGE_DETAIL_CHINESE,PAGE_DETAIL_ENGLISH
	}
	
}
