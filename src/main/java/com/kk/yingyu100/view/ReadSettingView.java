/*
 * A settings panel for reading playback, with a time seek bar in milliseconds, a speed seek bar,
 * repeat-count buttons for one to four, an English or American pronunciation choice, and save,
 * cancel and reset buttons. The fields selectedTime, repeatCount, speed and pronounceEnglish hold
 * the working values. Clicks and seek bar callbacks change those fields, and every change ends in
 * updateButtonStates, which redraws the highlights and the reset and time colors. Save passes the
 * working values to the PageSettingClickListener. show and hide run animations whose callbacks
 * switch visibility, set the shown flag and notify the PageSettingAnimationListener.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;

public class ReadSettingView extends LinearLayout implements
		View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Turns the time seek bar's milliseconds into whole seconds for display.
	 */
	private static final int MILLIS_PER_SECOND = 1000;
	private static final int MIN_TIME = 0;
	/**
	 * Upper bound of the time seek bar in milliseconds; 10000 ms is shown as 10 seconds.
	 */
	private static final int MAX_TIME = 10000;
	/**
	 * 默认重复播放次数
	 */
	private static final int DEFAULT_REPEAT_COUNT = 1;
	/**
	 * 最大重复播放次数
	 */
	private static final int MAX_REPEAT_COUNT = 4;

	/**
	 * 速度进度条与播放速度（千分之一）之间的偏移量
	 */
	private static final int SPEED_OFFSET = 700;
	/**
	 * 默认播放速度
	 */
	private static final int DEFAULT_SPEED = 300;
	/**
	 * 最大播放速度
	 */
	private static final int MAX_SPEED = 600;

	/**
	 * 默认英音发音
	 */
	private static final boolean DEFAULT_PRONOUNCE = true;
	private static final int REPEAT_NONE = 0;
	private static final int REPEAT_ONE = 1;
	/**
	 * 默认播放速度
	 */
	private static final float DEFAULT_SPEED_FLOAT = 300;
	private static final boolean DEFAULT_SHOW_PANEL = true;

	/**
	 * The time that reset restores, and the value compared against to decide highlighting; it is
	 * set through setDefaultTime.
	 */
	private int defaultTime = 0;
	private int selectedTime = 0;
	private int repeatCount = 1;
	/**
	 * Starts at (700 + 300) / 1000 = 1.0, which matches the speed bar's initial progress of 300.
	 * It is set here because that progress is set before the listener is attached.
	 */
	private float speed = (SPEED_OFFSET + DEFAULT_SPEED) / 1000.0f;
	private boolean pronounceEnglish = DEFAULT_PRONOUNCE;
    private View rootView;
    private TextView intervalTipsView;
    private TextView intervalDetailView;
    private TextView readCountView;
    private TextView titleView;

    private View speedPanel;
    private View pronouncePanel;
    private View repeatCountPanel;
    private TextView repeatOneButton;
    private TextView repeatTwoButton;
    private TextView repeatThreeButton;
    private TextView repeatFourButton;
    private View saveButton;
    private View cancelButton;
    private SeekBar timeSeekBar;
    private SeekBar speedSeekBar;
    private Button resetButton;
    private TextView progressView;
    private TextView englishButton;
    private TextView americaButton;
    private Animation showAnimation;
    private Animation hideAnimation;
    private boolean shown;

    private PageSettingClickListener pageSettingListener;
    private PageSettingAnimationListener animationListener;
    private int selectedBackground;
    private int textColor;
    private Context context;
    private String timeFormat;

    public ReadSettingView(Context context) {
        this(context, null);
    }
	public ReadSettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ReadSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * The day or night layout is chosen once, at construction; a later mode change does not
	 * re-inflate it.
	 */
	private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        if(UiUtil.isDayMode(context)) {
            // Inflating with this as root attaches the layout to this view, so lookups through
            // rootView and through findViewById search the same tree.
            rootView = View.inflate(context, R.layout.view_page_setting, this);
        } else {
            rootView = View.inflate(context, R.layout.view_page_setting_night, this);
        }
        intervalTipsView = (TextView) rootView.findViewById(R.id.tv_interval_tips);
        intervalDetailView = (TextView) rootView.findViewById(R.id.tv_interval_detail_tips);
        readCountView = (TextView) rootView.findViewById(R.id.tv_read_count);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        speedSeekBar = (SeekBar) rootView.findViewById(R.id.sb_speed);
        speedPanel = rootView.findViewById(R.id.ll_speed_panel);
        // The speed controls stay hidden until setIsShowSpeedPanel(true) is called.
        speedPanel.setVisibility(View.GONE);
        pronouncePanel = rootView.findViewById(R.id.ll_pronounce_panel);
        repeatCountPanel = rootView.findViewById(R.id.ll_reapt_count_panel);
        repeatOneButton = (TextView) rootView.findViewById(R.id.btn_repeat_count_one);
        repeatTwoButton = (TextView) rootView.findViewById(R.id.btn_repeat_count_two);
        repeatThreeButton = (TextView) rootView.findViewById(R.id.btn_repeat_count_three);
        repeatFourButton = (TextView) rootView.findViewById(R.id.btn_repeat_count_four);
        progressView = (TextView) rootView.findViewById(R.id.tv_progress);
        saveButton = rootView.findViewById(R.id.btn_save);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.sb_time);
        englishButton = (TextView) rootView.findViewById(R.id.btn_english);
       	americaButton = (TextView) rootView.findViewById(R.id.btn_america);
        timeSeekBar.setMax(MAX_TIME);
        // Speed progress from 0 to 600 maps to speeds from 0.7 to 1.3 through SPEED_OFFSET.
        speedSeekBar.setMax(MAX_SPEED);
        // This is set before the listeners are attached, so it does not reach onProgressChanged.
        speedSeekBar.setProgress(300);
        repeatOneButton.setOnClickListener(this);
        repeatTwoButton.setOnClickListener(this);
        repeatThreeButton.setOnClickListener(this);
        repeatFourButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resetButton = (Button)findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
        americaButton.setOnClickListener(this);

        timeFormat = UiUtil.getString2(getContext(), R.string.page_read_min_time);
        timeSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.third_part_login_activity_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.third_part_login_activity_out);
        showAnimation.setAnimationListener(this);
        hideAnimation.setAnimationListener(this);
        selectedBackground = R.drawable.shape_page_stting_selected_button_bg;
        // This makes the option panel clickable so taps on it are consumed; onClick matches no
        // branch for it and changes nothing.
        rootView.findViewById(R.id.ll_option_panel).setOnClickListener(this);
	}

    /**
     * 当前是否为默认设置
     */
    private boolean isDefaultSettings() {
        // Compares the speed bar's integer progress with 300, not the speed field, together with
        // repeat count 1, English pronunciation and the default time.
        return repeatCount == DEFAULT_REPEAT_COUNT
                && speedSeekBar.getProgress() == DEFAULT_SPEED_FLOAT
                && pronounceEnglish == DEFAULT_PRONOUNCE
                && selectedTime == defaultTime;
    }

    /**
     * 更新时间
     */
    private void updateTimeText(int time) {
        // Integer division drops the milliseconds: 9500 becomes 9 and is padded to 09, while 10000
        // becomes 10.
        int i = time / MILLIS_PER_SECOND;

        String second = null;
        if (i < 10) {
            second = "0" + String.valueOf(i);
        } else {
            second = String.valueOf(i);
        }
        // timeFormat comes from a string resource and takes the padded seconds as its one
        // argument.
        progressView.setText(String.format(timeFormat, second));
    }
	
	public void setOnPageSettingClickListener(PageSettingClickListener listener) {
		this.pageSettingListener = listener;
	}

    public void setOnAnimationListener(PageSettingAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

	public void show() {
        // Clearing first stops any running show or hide animation, so the new one replaces it.
        this.clearAnimation();
        this.startAnimation(showAnimation);
	}

	public void hide() {
        this.clearAnimation();
        this.startAnimation(hideAnimation);
	}

	/**
	 * Loads saved values into the panel. When setProgress changes a bar's value it also fires
	 * onProgressChanged, which writes selectedTime and recomputes speed from the progress.
	 */
	public void setSettings(int selectedTime, int repeatCount, float speed, boolean pronounceEnglish) {
        this.pronounceEnglish = pronounceEnglish;
       	this.selectedTime = selectedTime;
		this.repeatCount = repeatCount;
		this.speed = speed;
        updateButtonStates();
		timeSeekBar.setProgress(selectedTime);
        // 由播放速度换算出进度
        int speedProgress = (int) (speed * 1000 - SPEED_OFFSET);
        // This truncating inverse of the speed formula turns speed 1.0 into (int)(1000 - 700) =
        // 300.
        speedSeekBar.setProgress(speedProgress);
        updateTimeText(selectedTime);
	}
	
	/**
	 * This overload always selects English pronunciation.
	 */
	public void setSettings(int selectedTime, int repeatCount, float speed) {
		setSettings(selectedTime, repeatCount, speed, true);
	}
	
	public void setTexts(String title, String intervalTips, String intervalDetailTips, String readCount) {
        titleView.setText(title);
		intervalTipsView.setText(intervalTips);
		readCountView.setText(readCount);
		intervalDetailView.setText(intervalDetailTips);
	}
	
	/**
	 * GONE removes the panel from the layout rather than leaving an empty gap; the two methods
	 * below work the same way.
	 */
	public void setIsShowReaptCount(boolean isShow) {
		if (isShow) {
            repeatCountPanel.setVisibility(View.VISIBLE);
		} else {
            repeatCountPanel.setVisibility(View.GONE);
		}
	}

    public void setIsShowSpeedPanel(boolean isShow){
        if (isShow) {
            speedPanel.setVisibility(View.VISIBLE);
        } else {
            speedPanel.setVisibility(View.GONE);
        }
    }

    public void setIsShowPronunciation(boolean isShow){
        if (isShow) {
            pronouncePanel.setVisibility(View.VISIBLE);
        } else {
            pronouncePanel.setVisibility(View.GONE);
        }
    }

	/**
	 * Becomes true when the show animation ends and false when the hide animation ends, so it lags
	 * behind visibility while an animation runs.
	 */
	public boolean isPanelShown() {
		return shown; 
	}

    @Override
    public void onClick(View view) {
        // Until a click listener is set, no click has any effect, including the repeat and
        // pronunciation choices.
        if (pageSettingListener != null) {
            if (view.equals(saveButton)) {
                pageSettingListener.onSave(selectedTime, repeatCount, speed, pronounceEnglish);
            } else if (view.equals(cancelButton)) {
                pageSettingListener.onCancel();
            } else if (view.equals(resetButton)) {
                // Reset changes only the panel; the listener receives values only on save.
                resetToDefault();
            } else {
                if (view.equals(repeatOneButton)) {
                    repeatCount = 1;
                    updateButtonStates();
                } else if (view.equals(repeatTwoButton)) {
                    repeatCount = 2;
                    updateButtonStates();
                } else if (view.equals(repeatThreeButton)) {
                    repeatCount = 3;
                    updateButtonStates();
                } else if (view.equals(repeatFourButton)) {
                    repeatCount = 4;
                    updateButtonStates();
                } else if (view.equals(englishButton)) {
                    pronounceEnglish = true;
                    updateButtonStates();
                } else if (view.equals(americaButton)) {
                    pronounceEnglish = false;
                    updateButtonStates();
                }
            }
        }
	}

    /**
     * Setting the seek bars lets onProgressChanged update selectedTime and speed, and
     * DEFAULT_SPEED 300 gives speed 1.0. Repeat count and pronunciation are set directly and then
     * redrawn.
     */
    private void resetToDefault() {
        timeSeekBar.setProgress(defaultTime);
        speedSeekBar.setProgress(DEFAULT_SPEED);
        repeatCount = DEFAULT_REPEAT_COUNT;
        pronounceEnglish = DEFAULT_PRONOUNCE;
        updateButtonStates();
    }

    /**
     * This also resets repeat count, speed and pronunciation, so the order of this call and
     * setSettings decides which values are shown.
     */
    public void setDefaultTime(int defaultTime){
        this.defaultTime = defaultTime;
        resetToDefault();
    }

	private void updateButtonStates() {
		// The color is recomputed on each redraw so that the night variant applies in night mode.
		textColor = UiUtil.getColor2(context, R.drawable.selector_button_page_setting_defualt);
        if(!UiUtil.isDayMode(context)) {
            textColor = UiUtil.getColor2(context, R.drawable.selector_button_page_setting_defualt_night);
        }
		// All four repeat buttons are first drawn unselected, and the matching one is highlighted
		// below.
		repeatOneButton.setTextColor(textColor);
		repeatOneButton.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeatTwoButton.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeatTwoButton.setTextColor(textColor);
		repeatThreeButton.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeatThreeButton.setTextColor(textColor);
		repeatFourButton.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		repeatFourButton.setTextColor(textColor);
		// A repeat count outside 1 to 4 leaves the first button highlighted.
		TextView selectedCountButton = repeatOneButton;
		switch (repeatCount) {
		case 1:
			selectedCountButton = repeatOneButton;
			break;
		case 2:
			selectedCountButton = repeatTwoButton;
			break;
		case 3:
			selectedCountButton = repeatThreeButton;
			break;
		case 4:
			selectedCountButton = repeatFourButton;
			break;
		}
		selectedCountButton.setTextColor(Color.WHITE);
		selectedCountButton.setBackgroundResource(selectedBackground);
		if (pronounceEnglish) {
			englishButton.setTextColor(Color.WHITE);
			englishButton.setBackgroundResource(selectedBackground);
			americaButton.setTextColor(textColor);
			americaButton.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
		} else {
			englishButton.setTextColor(textColor);
			englishButton.setBackgroundResource(R.drawable.shape_page_stting_button_bg);
			americaButton.setTextColor(Color.WHITE);
			americaButton.setBackgroundResource(selectedBackground);
		}

        // The reset button's color shows whether any value differs from the defaults.
        if(isDefaultSettings()) {
            resetButton.setTextColor(UiUtil.getColor2(getContext(), R.drawable.selector_button_page_setting_reset));
        } else {
            resetButton.setTextColor(UiUtil.getColor2(getContext(), R.drawable.selector_color_text_seleted_night));
        }
        // When the selected time differs from the default time, the time text takes a day or night
        // highlight color.
        if (selectedTime == defaultTime) {
            progressView.setTextColor(textColor);
        } else {
            if(UiUtil.isDayMode(context)) {
                progressView.setTextColor( UiUtil.getColor2(getContext(), R.color.text_seleted_color));
            } else {
                progressView.setTextColor( UiUtil.getColor2(getContext(), R.color.text_seleted_color_night));
            }
        }
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of the hide animation removes the view and reports onHide; the end of the show
		// animation only marks the panel as shown.
		if (animation == hideAnimation) {
			setVisibility(GONE);
			shown = false;
            if(animationListener != null) {
                animationListener.onHide();
            }
		} else {
			shown = true;
        }
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Visibility is switched on at the start so the show animation can be seen; onShow fires
		// at the same moment.
		if (animation == showAnimation) {
			setVisibility(VISIBLE);
            if(animationListener != null) {
                animationListener.onShow();
            }
		}
	}

	/**
	 * onSave receives the time in milliseconds, a repeat count of 1 to 4, speed as a factor
	 * between 0.7 and 1.3, and true for English pronunciation.
	 */
	public interface PageSettingClickListener {

		void onCancel();
		void onSave(int selectedTime, int repeatCount, float speed, boolean pronounceEnglish);

	}

    public interface PageSettingAnimationListener {
        void onShow();
        void onHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // 进度条发生变化 回调 设置选中时间
        if (seekBar == timeSeekBar) {
            selectedTime = progress;
            updateTimeText(progress);
        } else {
            // Any bar other than the time bar is treated as the speed bar. Progress 300 gives (700
            // + 300) / 1000 = 1.0, and the range 0 to 600 gives 0.7 to 1.3.
            speed = (1.0f * (SPEED_OFFSET + progress))/1000.0f;
        }
        // This runs for user drags and for programmatic setProgress alike, which keeps the
        // highlights in step with the fields.
        updateButtonStates();
    }
}
