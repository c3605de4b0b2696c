/*
 * Lets the user pick a book in three steps (stage, press, then book) by showing one of three views
 * at a time; the back key walks the steps in reverse, and a camera entry starts CameraActivity.
 * When the app channel is not empty, onCreate sends a Volley request whose response and error
 * listeners receive this activity. The press and book lists arrive through onResult under the
 * callback codes below. The press list is shown only after filterPresses drops the ignored
 * presses, so the press-list result and onRetryLoad each check their inputs first and otherwise
 * leave the loading view up.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.TaskExecutor.ResultCallback;
import com.kk.yingyu100.book.db.PressStore.Press;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.QueryPressShieldRequest;
import com.kk.yingyu100.view.ChooseBookView;
import com.kk.yingyu100.view.ChoosePressView;
import com.kk.yingyu100.view.ChooseStageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入界面<br>
 * - 书籍选择<br>
 * - 拍照识别<br>
 *
 */
public class ChooseBookActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

	public static final String EXTRA_FROM = "from";
	/**
	 * Also compared against the result code in onActivityResult, so it doubles as the camera
	 * screen's success code.
	 */
	public static final int REQUEST_CODE_CAMERA = 1;

	// /////////////////////////////////////////////////////////////////////
	// callback code
	public static final int CALLBACK_CODE_PRESS_LIST = 2;
	public static final int CALLBACK_CODE_BOOK_LIST = 3;
	public static final int CALLBACK_CODE_4 = 4;
	public static final int CALLBACK_CODE_5 = 5;
	public static final int CALLBACK_CODE_7 = 7;

	// /////////////////////////////////////////////////////////////////////
	// views
	private RelativeLayout headerLine;
	private TextView cameraButton;
	private Button backButton;
	private ChooseStageView stageView;
	private ChoosePressView pressView;
	private ChooseBookView bookView;
	private View loadingView;

	private final ChooseStageView.OnStageClickListener stageListener = new StageSelectListener(this);
	private final ChoosePressView.OnPressClickListener pressListener = new PressSelectListener(this);
	private final ChooseBookView.OnBookClickListener bookListener = new BookSelectListener(this);

	// /////////////////////////////////////////////////////////////////////
	// status
	String unusedText;
	boolean loading;
	private int currentGrade;
	int fromSource;
	private Press selectedBook;

	/**
	 * Base address of the ignore-list query; queryPressShield appends its parameters to it.
	 */
	public static final String IGNORED_PRESS_URL = "https://api.example//api/press/ignored.do";
	private static String sCacheKeyA;
	private static String sCacheKeyB;
	/**
	 * Ids of presses to hide; when this is null or empty, filterPresses falls back to
	 * ignoredBookIds.
	 */
	public ArrayList<Integer> ignoredPressIds;
	public ArrayList<Integer> ignoredBookIds;
	public ArrayList<Press> allPresses;
	public ArrayList<Press> filteredPresses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If base setup or layout inflation throws, the screen closes and the return keeps the
		// view lookups below from running without a layout.
		try {
			super.onCreate(savedInstanceState);
			if (UiUtil.isDayMode(ChooseBookActivity.this)) {
				setContentView(R.layout.activity_choose_book);
			} else {
				setContentView(R.layout.activity_choose_book_night);
			}
		} catch (Exception e) {
			finish();
			return;
		}

		backButton = (Button) findViewById(R.id.choose_book_button_back);
		cameraButton = (TextView) findViewById(R.id.choose_book_camera);
		headerLine = (RelativeLayout) findViewById(R.id.choose_book_header_line);
		stageView = (ChooseStageView) findViewById(R.id.choose_book_stage);
		pressView = (ChoosePressView) findViewById(R.id.choose_book_press);
		bookView = (ChooseBookView) findViewById(R.id.choose_book_book);
		loadingView = findViewById(R.id.choose_book_loading);

		stageView.setOnStageClickListener(stageListener);
		pressView.setOnPressClickListener(pressListener);
		bookView.setOnBookClickListener(bookListener);
		backButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);

		fromSource = getIntent().getIntExtra(EXTRA_FROM, 0);
		// The stage step is the starting point, and handleBack treats a visible stage view as the
		// signal to close.
		stageView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(AppUtils.getChannel(ChooseBookActivity.this))) {
			queryPressShield(AppUtils.getChannel(ChooseBookActivity.this));
		}
	}

	private void openCamera() {
		Intent intent = new Intent(ChooseBookActivity.this, CameraActivity.class);
		intent.putExtra("input", "input_book");
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Both codes must equal 1 and data must be non-null; any other outcome from the camera
			// screen keeps this screen open.
			if (requestCode == REQUEST_CODE_CAMERA && resultCode == REQUEST_CODE_CAMERA) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The status bar style is set before super.onResume runs.
		super.setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(ChooseBookActivity.this, "book_resume");
	}

	@Override
	public void onClick(View v) {

		if (v.equals(backButton)) {
			handleBack();
		} else if (v.equals(cameraButton)) {
			openCamera();
			Analytics.onEvent(ChooseBookActivity.this, "choose_book_camera_click");
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		// Checked in step order; if none of the three views is visible, back does nothing.
		if (stageView.getVisibility() == View.VISIBLE) {
			finish();
		} else if (pressView.getVisibility() == View.VISIBLE) {
			pressView.setVisibility(View.GONE);
			stageView.setVisibility(View.VISIBLE);
		} else if (bookView.getVisibility() == View.VISIBLE) {
			bookView.setVisibility(View.GONE);
			pressView.setVisibility(View.VISIBLE);
			// Returning to presses restores the camera entry that was hidden when the book list
			// was shown.
			cameraButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResult(int tag, Object result) {
		switch (tag) {
		case CALLBACK_CODE_PRESS_LIST:
			allPresses = (ArrayList<Press>) result;
			if (allPresses != null) {
				// Without ignoredBookIds, the list is kept in allPresses and the loading view
				// stays up until onRetryLoad can filter it.
				if (ignoredBookIds == null) {
					this.loadingView.setVisibility(View.VISIBLE);
				} else {
					filterPresses();
					showPresses();
					loading = false;
				}
			}
			break;

		case CALLBACK_CODE_BOOK_LIST:
			List books = (List) result;
			if (books != null) {
				cameraButton.setVisibility(View.GONE);
				bookView.setBookInfo(books);
				pressView.setVisibility(View.GONE);
				bookView.setVisibility(View.VISIBLE);
				loading = false;
			}
			break;

		default:
			LogUtils.logTag(tag);
			break;
		}
	}

	private void queryPressShield(String channel) {
		String url = IGNORED_PRESS_URL;
		// Each parameter is set on the URL in turn; the shield response and error listeners each
		// hold this activity.
		url = StringUtil.setUrlParameter(url, "channel", channel);
		url = StringUtil.setUrlParameter(url, "platform", "android");
		url = StringUtil.setUrlParameter(url, "primary", "0");

		QueryPressShieldRequest request = new QueryPressShieldRequest(url, new PressShieldResponseListener(
				ChooseBookActivity.this), new PressShieldErrorListener(ChooseBookActivity.this));
		VolleyQueues.getQueue(getApplicationContext()).add(request);
	}

	final void onRetryLoad() {
		// Acts only while the loading view is up, which onResult shows when the press list arrived
		// before the ignore lists.
		if (this.loadingView.getVisibility() == View.VISIBLE) {
			if (allPresses != null) {
				filterPresses();
				showPresses();
			} else {

				// Without a press list there is nothing to show, so only a log line with the
				// current grade is written.
				LogUtils.log(getApplicationContext().getResources().getString(
						R.string.debug_text_choose_book_query_press_error)
						+ " mCurrentGrade:" + currentGrade);
			}
			loading = false;
		}
	}

	/**
	 * Rebuilds filteredPresses in place. Preconditions: allPresses is non-null, and ignoredBookIds
	 * is non-null whenever ignoredPressIds is null or empty. Example: presses with ids 1, 2, 3 and
	 * ignored press ids [2] give presses 1 and 3.
	 */
	private void filterPresses() {
		if (filteredPresses == null) {
			filteredPresses = new ArrayList<Press>();
		} else {
			filteredPresses.clear();
		}
		if (ignoredPressIds != null && ignoredPressIds.size() > 0) {
			for (Press press : allPresses) {
				if (!ignoredPressIds.contains(press.id)) {
					filteredPresses.add(press);
				}
			}
		} else {
			for (Press press : allPresses) {
				if (!ignoredBookIds.contains(press.id)) {
					filteredPresses.add(press);
				}
			}
		}
	}

	private void showPresses() {
		// Also hides the loading and stage views, so the press step is the only one on screen.
		pressView.setPressInfo(filteredPresses);
		this.loadingView.setVisibility(View.GONE);
		stageView.setVisibility(View.GONE);
		pressView.setVisibility(View.VISIBLE);
		loading = false;
	}

	/**
	 * Removes duplicates while keeping first-seen order, with one contains scan per element; null
	 * gives an empty list, and elements must be non-null because each is unboxed to int. Example:
	 * [3, 1, 3, 2] gives [3, 1, 2].
	 */
	ArrayList<Integer> uniqueIds(ArrayList<Integer> ids) {
		ArrayList<Integer> inums = new ArrayList<Integer>();
		if (ids != null) {
			for (int inum : ids) {
				if (!inums.contains(inum)) {
					inums.add(inum);
				}
			}
		}
		return inums;
	}

}
