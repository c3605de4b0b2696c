/*
 * Guide panel that inflates a single layout, with no night variant, and passes taps on its start
 * button to an OnStartNowListener set by the owner.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kk.yingyu100.R;

public class StartNowGuideView extends LinearLayout implements View.OnClickListener{

    public StartNowGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Context context;
    private Button startButton;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnStartNowListener listener;



    public void setListener(OnStartNowListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout into this view and binds the button; the constructor calls it once.
     */
    public void init(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_start_now_guide,this);
        startButton = (Button)findViewById(R.id.btn_start_now);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(startButton)){
            if(listener!= null){
                listener.onStartNowClick();
            }
        }
    }

    public interface OnStartNowListener{
        public void onStartNowClick();
    }


}
