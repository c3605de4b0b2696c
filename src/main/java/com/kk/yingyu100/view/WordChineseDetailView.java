/*
 * Shows a word's Chinese senses in a ListView. When nothing is found it shows an empty prompt with
 * a report link. setViewsVaule either asks WordDetailHelper to build the rows asynchronously
 * through WordChineseListCallback, or clears the list and remembers the word. Tapping the report
 * link sends that word in a signed request queued on Volley. The adapter draws two row types from
 * the shared items list. TYPE_WORD rows are clickable and pass text and detail to
 * OnItemClickListener. TYPE_CIXING rows are non-clickable separator rows. Both row types take day
 * or night colours.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.dict.WordDao;
import com.kk.yingyu100.data.WordDetailHelper;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ReportWordRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 查词界面 释义布局
 * */

public class WordChineseDetailView extends LinearLayout implements View.OnClickListener{
    Context context;
    ListView listView;
    private View emptyPrompt;
    TextView reportView;
    
    /**
     * Reads items on every call, so any change to items must be followed by notifyDataSetChanged.
     */
    ResultAdapter adapter;
    
    /**
     * While true, taps on the report link are ignored. setViewsVaule resets it for each entry.
     */
    boolean reporting;
    /**
     * The word the report link sends; empty means there is nothing to report.
     */
    private String reportText;
    
    List<ChineseItem> items;

	/**
	 * 用于显示释义
	 * */
	public WordChineseDetailView(Context context) {
		super(context);
		init(context);
	}

	public WordChineseDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated layout directly into this LinearLayout.
		View rootView = inflater.inflate(R.layout.view_word_chinese_detail, this);
		listView = (ListView) rootView.findViewById(R.id.word_chinese_list_result);
        emptyPrompt = rootView.findViewById(R.id.word_chinese_detail_empty_prompt);
        reportView = (TextView) rootView.findViewById(R.id.word_chinese_detail_empty_report);
        View lineView = rootView.findViewById(R.id.word_chinese_root_line);
        // The line colour follows the display mode: the day colour in day mode, the night colour
        // otherwise.
        boolean isDayMode = UiUtil.isDayMode(this.context);
        if(isDayMode){
            lineView.setBackgroundResource(R.color.cut_block_color);
        }else{
            lineView.setBackgroundResource(R.color.cut_block_color_night);
        }
        
        items = new ArrayList<WordChineseDetailView.ChineseItem>();
        adapter = new ResultAdapter();
        
        // With a zero item count the list shows emptyPrompt, which holds the report link.
        listView.setEmptyView(emptyPrompt);
        listView.setAdapter(adapter);
        
        reportView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	    if(v.equals(reportView)){
	        if(reporting){
	            return;
	        }
	        // A null or empty reportText, for example after a null entry, sends nothing.
	        if(TextUtils.isEmpty(reportText) == false){
	            reportWord(reportText);
	        }
	    }
	}
	
	/**
	 * 提交报错信息
	 * */
    private void reportWord(String word){
        String platform = "android";
        // The timestamp is in milliseconds. The signature is the MD5 of word + time + the fixed
        // salt, which ties it to this content and time. For example, word "abc" hashes "abc" + the
        // time digits + the salt.
        String time = "" + System.currentTimeMillis();
        StringBuilder str = new StringBuilder();
        str.append(word).append(time).append("SIGN_SALT_PLACEHOLDER");
        String sign = StringUtil.md5(str.toString());
        
        String reportUrl = "https://app.example/api/feedback/add.do";
        StringBuilder url = new StringBuilder(reportUrl);
        // Each call returns a new URL string with one more query parameter, added in the order
        // content, platform, time, sign.
        url = new StringBuilder(StringUtil.setUrlParameter(url.toString(), "content", word));
        url = new StringBuilder(StringUtil.setUrlParameter(url.toString(), "platform", platform));
        url = new StringBuilder(StringUtil.setUrlParameter(url.toString(), "time", time));
        url = new StringBuilder(StringUtil.setUrlParameter(url.toString(), "sign", sign));
        ReportWordRequest request = new ReportWordRequest(url.toString(), 
                new WordChineseReportListener(this),new WordChineseReportErrorListener(this));
        // The queue is fetched with the application context.
        VolleyQueues.getQueue(context.getApplicationContext()).add(request);
    }
	
	
	
	public void setViewsVaule(WordDao.WordEntry entry) {
        // Clears any earlier report state and restores the link label before the new entry is
        // shown.
        reporting = false;
        this.reportView.setText(R.string.reply_text);
        // An entry with a positive id, a non-empty word and non-null senses is looked up
        // asynchronously. reportText is cleared, so the link sends nothing for a found word.
        if (entry != null && entry.id > 0 && !TextUtils.isEmpty(entry.word) && entry.senses != null) {
            reportText = "";
            WordDetailHelper.getInstance().getWordDetails(1, entry.senses, 66L,
                    new WordChineseListCallback(this, entry));
        } else {
            // Otherwise the list is emptied at once and the empty prompt appears. An entry with id
            // 0 and word "foo" makes the link send "foo".
            items.clear();
            adapter.notifyDataSetChanged();
            if (entry == null) {
                reportText = "";
            } else {
                reportText = entry.word;
            }
        }
	}
	
	public interface OnItemClickListener{
	    void onItemClick(String text,String detail);
	}
	
	private OnItemClickListener itemClickListener;
	public void setOnItemClickListener(OnItemClickListener itemClickListener){
	    this.itemClickListener = itemClickListener;
	}
	
	/**
	 * type decides how a row is drawn. The two-argument constructor sets detail to "" rather than
	 * null.
	 */
	public static class ChineseItem{
	    public static final int TYPE_WORD = 1;
	    public static final int TYPE_CIXING = 2;
	    
	    public int type;
	    public String text;
	    public String detail;
	    
	    public ChineseItem(int type,String text,String detail){
	        this.type = type;
	        this.text = text;
	        this.detail = detail;
	    }
	    
	    public ChineseItem(int type,String text){
	        this.type = type;
	        this.text = text;
	        this.detail = "";
	    }
	}
	
	class ResultAdapter extends BaseAdapter implements View.OnClickListener{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * These fields are reassigned on every getView and only hold the row being bound.
         */
        private View lineView;
        private TextView wordText;
        private TextView detailText;
        private ImageView cutLine;
        private ImageView blockCut;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChineseItem item = items.get(position);
            // A recycled view is reused only when its root id matches the row layout's root; any
            // other view is replaced by a fresh inflation.
            if(convertView == null || convertView.getId() != R.id.search_item_line){
                convertView = View.inflate(context, R.layout.view_item_word_chinese_list, null);
            }
            lineView = convertView.findViewById(R.id.search_item_line);
            wordText = (TextView) convertView.findViewById(R.id.text_search);
            detailText = (TextView) convertView.findViewById(R.id.text_shiyi);
            cutLine = (ImageView) convertView.findViewById(R.id.word_chinese_cut_line);
            blockCut = (ImageView) convertView.findViewById(R.id.word_chinese_item_block_cut);
            
            // The tag carries the item so onClick can recover it from the tapped row.
            convertView.setTag(item);
            
            if(item.type == ChineseItem.TYPE_WORD){
                blockCut.setVisibility(View.GONE);
                cutLine.setVisibility(View.VISIBLE);
                wordText.setText(item.text);
                detailText.setText(item.detail);
                
                convertView.setOnClickListener(this);
                
                boolean isDayMode = UiUtil.isDayMode(context);
                if (isDayMode) {
                    lineView.setBackgroundResource(R.drawable.selector_word_chinese_item);
                    cutLine.setBackgroundResource(R.color.cut_line_color);
                    wordText.setTextColor(getResources().getColor(R.color.text_color));
                    detailText.setTextColor(getResources().getColor(R.color.text_detail_color));
                } else {
                    lineView.setBackgroundResource(R.drawable.selector_button_default_night);
                    cutLine.setBackgroundResource(R.color.cut_line_color_night);
                    wordText.setTextColor(getResources().getColor(R.color.text_color_night));
                    detailText.setTextColor(getResources().getColor(R.color.text_detail_color_night));
                }
            }else if(item.type == ChineseItem.TYPE_CIXING){
                // The block separator appears above every separator row except at position 0. A
                // row at position 3 shows it; a row at position 0 does not.
                if(position>0){
                    blockCut.setVisibility(View.VISIBLE);
                }else{
                    blockCut.setVisibility(View.GONE);
                }
                cutLine.setVisibility(View.GONE);
                wordText.setText(item.text);
                // This colour is overwritten below by the day/night branch, so the later setting
                // is the one shown.
                wordText.setTextColor(context.getResources().getColor(R.color.word_chinese_cixing_text_color));
                detailText.setText("");
                
                boolean isDayMode = UiUtil.isDayMode(context);
                if (isDayMode) {
                    lineView.setBackgroundResource(R.color.cut_block_color);
                    cutLine.setBackgroundResource(R.color.cut_line_color);
                    wordText.setTextColor(getResources().getColor(R.color.text_detail_color));
                    blockCut.setBackgroundResource(R.color.word_chinese_item_block_cut_line_color);
                }else{
                    lineView.setBackgroundResource(R.color.cut_block_color_night);
                    cutLine.setBackgroundResource(R.color.cut_line_color_night);
                    wordText.setTextColor(getResources().getColor(R.color.text_detail_color_night));
                    blockCut.setBackgroundResource(R.color.word_chinese_item_block_cut_line_color_night);
                }
                // Clears any listener a recycled word row left behind, so separator rows stay
                // non-clickable.
                convertView.setOnClickListener(null);
            }else{
                // An unknown type is only logged, so the row keeps whatever content the recycled
                // view last showed.
                LogUtils.logUnknownType();
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only word rows ever get this listener; the type check repeats that rule before
            // notifying itemClickListener.
            ChineseItem item = (ChineseItem) v.getTag();
            if(item.type == ChineseItem.TYPE_WORD){
                if(itemClickListener != null){
                    itemClickListener.onItemClick(item.text,item.detail);
                }
            }
        }
        
    }
}
