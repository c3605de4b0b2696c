/*
 * Card for one book unit that shows the unit's number and name and lets the user open the unit's
 * detail or its word list. init inflates the day or night layout, colors the title and prompt for
 * the mode and binds clicks. setUnit fills the texts and starts an asynchronous word load whose
 * callback receives this view. Taps pass the current UnitInfo to an OnUnitActionListener and are
 * logged as statistics events.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.WordDataManager;
import com.kk.yingyu100.data.model.unit.UnitInfo;
import com.kk.yingyu100.statistics.StatisticsAgent;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;

public class MainUnitContentView extends LinearLayout implements View.OnClickListener{

    public void setActionListener(OnUnitActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setContentCallback(UnitContentCallback contentCallback) {
        this.contentCallback = contentCallback;
    }

    UnitContentCallback contentCallback;
    private UnitInfo unitInfo;
    private TextView titleView;
    private TextView nameView;
    private TextView detailButton;
    private TextView moreView;
    private View panelView;
    TextView wordButton;

    private Context context;
    private OnUnitActionListener actionListener;

    private TextView promptView;

    public MainUnitContentView(Context context) {
        super(context);
        init(context);
    }

    public MainUnitContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);


    }

    private void init(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(UiUtil.isDayMode(this.context)){
            inflater.inflate(R.layout.view_main_content, this, true);
        }else{
            inflater.inflate(R.layout.view_main_content_night, this, true);
        }
        titleView = (TextView)findViewById(R.id.view_main_content_unit_title);
        panelView = findViewById(R.id.rl_content_panel);
        nameView = (TextView)findViewById(R.id.view_main_content_unit_name);
        detailButton = (TextView)findViewById(R.id.view_main_content_unit_detail_btn);
        wordButton = (TextView)findViewById(R.id.view_main_content_unit_word_btn);
        moreView = (TextView) findViewById(R.id.words_more);
        promptView = (TextView) findViewById(R.id.words_prompt);

        // The day color is the default; night mode swaps it and also darkens the panel background.
        int unitTitleColor = UiUtil.getColor2(this.context,R.color.main_unit_title);
        if(!UiUtil.isDayMode(this.context)){
            unitTitleColor = UiUtil.getColor2(this.context, R.color.main_unit_title_night);
            panelView.setBackgroundColor(UiUtil.getColor2(context, R.color.view_main_content_bgcolor_night));
        }
        titleView.setTextColor(unitTitleColor);
        promptView.setTextColor(unitTitleColor);

        detailButton.setOnClickListener(this);
        wordButton.setOnClickListener(this);
        moreView.setOnClickListener(this);
        promptView.setOnClickListener(this);
    }

    /**
     * Splits the unit name at its first dot, so "3. My Family" gives title "3" and name "My
     * Family". With no dot, indexOf returns -1, the title is empty and the whole name is shown
     * trimmed. A dot at index 0 also leaves the title empty and shows the text after the dot.
     */
    public void setUnit(int index, UnitInfo info) {
        this.unitInfo = info;
        int splitIndex = info.name.indexOf(".");
        if(splitIndex <= 0){
            LogUtils.log("unit name no point。" + info.name + " mBookId:" + info.bookId + " mUnitId:" + info.unitId);
        }
        String title = splitIndex > 0 ? info.name.substring(0, splitIndex) : "";
        titleView.setText(title);
        nameView.setText(info.name.substring(splitIndex+1).trim());
        nameView.setFocusable(true);
        nameView.requestFocus();

        // 添加单词

        WordDataManager.getInstance().loadUnitWords(14, info.unitId, 8L, new UnitWordCallback(this));

    }

    /**
     * Drops the unit and blanks the name and word texts, leaving the title as it was. Taps made
     * after this pass a null UnitInfo to the listener.
     */
    public void clearUnit(){
        unitInfo = null;
        nameView.setText("");
        wordButton.setText("");
    }

    @Override
    public void onClick(View v) {
        if(v.equals(detailButton)){
            if(actionListener != null){
                actionListener.onDetailClick(unitInfo);
            }
            StatisticsAgent.onEvent(context,"main_unit_category_click");
        }else if((v.equals(wordButton) || v.equals(promptView) || v.equals(moreView)) && actionListener != null){
            actionListener.onWordClick(unitInfo);
            StatisticsAgent.onEvent(context,"main_unit_card_word_click");
        }
    }

    public interface UnitContentCallback{
        public void onContentClose();
    }

    /**
     * The owner implements this to react to taps. unitInfo is whatever setUnit last stored, or
     * null before any setUnit or after clearUnit.
     */
    public interface OnUnitActionListener{
        public void onDetailClick(UnitInfo unitInfo);
        public void onWordClick(UnitInfo unitInfo);
    }

}
