/*
 * Guide panel that inflates the day or night layout into itself and forwards taps on its scan and
 * setting buttons to a ChooseBookGuideListener set by the owner. Only the XML-inflation
 * constructor exists, so the view is created from a layout file.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

public class ChooseBookGuideView extends LinearLayout implements View.OnClickListener{

    public ChooseBookGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Context context;

    private View scanButton;
    private View settingButton;

    public void setListener(ChooseBookGuideListener listener) {
        this.listener = listener;
    }

    /**
     * May stay null, in which case taps are ignored rather than failing.
     */
    private ChooseBookGuideListener listener;

    private void bindListeners(){
        scanButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    /**
     * Inflating with this view as the root attaches the layout's children to this LinearLayout, so
     * the findViewById calls below find them directly.
     */
    private void init(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(UiUtil.isDayMode(context)){
            inflater.inflate(R.layout.view_choose_book_guide, this);
        }else{
            inflater.inflate(R.layout.view_choose_book_guide_night, this);

        }
        scanButton = findViewById(R.id.btn_scan);
        settingButton = findViewById(R.id.btn_setting_guide);
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        if(v.equals(scanButton)){
            if(listener != null){
                listener.onScanClick();
            }
        }else if(v.equals(settingButton)){
            if(listener != null){
                listener.onSettingClick();
            }
        }
    }

    public interface ChooseBookGuideListener{
        public void onScanClick();
        public void onSettingClick();
    }
}
