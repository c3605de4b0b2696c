/*
 * Extends TextView to report the word under the finger on a long press. Every touch goes to a
 * GestureDetector first. On each touch-down, if a listener is set, the touched line is scanned
 * character by character and the space-delimited word at the touch x is stored in selectedText.
 * onLongPress, which fires later from the detector, hands that stored word to the listener.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.yingyu100.utils.LogUtils;

public class ClickerTextView extends TextView implements GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	private OnTextLongClickListener longClickListener;
	private String selectedText;
	private Context context;
	
	public ClickerTextView(Context context) {
		super(context);
		init(context);
	}

	public ClickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ClickerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector must see every event, the down included, to fire onLongPress. That callback
		// comes after the word search below has already set selectedText.
		gestureDetector.onTouchEvent(event);
		if(longClickListener != null) {
			touchSwitch:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Layout layout = getLayout();
				// Before the first layout pass there is nothing to measure, so the event is
				// consumed without a selection.
				if(layout == null) {
					return true;
				}
				// collects the characters of the touched line to find the word under the finger
				String lineText = "";
				int startTx = 0;
				int endTx = 0;
				int index = 0;
				// index counts characters across all lines in order, so it stays an absolute
				// offset into getText() while i and k walk line by line.
				for (int i = 0; i < layout.getLineCount(); i++) {
					int lineTop = layout.getLineTop(i);
					int lineBottom = layout.getLineBottom(i);
					int count = layout.getLineEnd(i)-layout.getLineStart(i);
					for (int k = 0; k < count; k++) {
						try {
							int start = (int)layout.getPrimaryHorizontal(index);
							int end = (int)layout.getPrimaryHorizontal(index+1);
							if(end == 0){
								end = layout.getWidth();
							}
							String txt = String.valueOf((char)(getText().charAt(index)));
							int x = (int)event.getX();
							int y = (int)event.getY();
							// Only characters whose line contains the touch y are collected. The
							// line's top is exclusive and its bottom inclusive.
							if(lineTop < y && lineBottom >= y) {
								endTx ++;
								lineText += txt;
								if(start < x) {
									//English Word break
									if(txt.equals(" ")) {
										startTx = endTx;
									}
								}
								if((start > x && txt.equals(" ")) || endTx == count) {
									selectedText = lineText.substring(startTx,
											(start > x && txt.equals(" ")) ? endTx - 1 : endTx);
									// The labelled break leaves both loops and the switch at once.
									break touchSwitch;
								}
							}
							index++;
						} catch (Exception e) {
							LogUtils.logError(e.toString());
						}
					}
				}
				break;
			default:
				break;
			}
		}
		// Every event is consumed so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	public void setOnTextLongClickListener(
			OnTextLongClickListener longClickListener) {
	this.longClickListener = longClickListener;
	}

	private void init(Context context) {
	this.context = context;
	gestureDetector = new GestureDetector(context, this);
	setClickable(true);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The detector's return values are discarded by onTouchEvent, so these false results
		// change nothing.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
}

@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY) {
	return false;
}

	@Override
	public void onLongPress(MotionEvent e) {
	// selectedText keeps its value from an earlier touch when the latest search found no word; it
	// is null only if no word was ever found.
	if(longClickListener != null) {
	longClickListener.onTextLongClick(this, selectedText);
	}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}


	public interface OnTextLongClickListener {
		/**
		 * Called on a long press with the word found under the last touch-down.
		 */
		void onTextLongClick(View view, String text);
	}
}
