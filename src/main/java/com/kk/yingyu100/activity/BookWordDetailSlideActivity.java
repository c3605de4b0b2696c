/*
 * Shows the words of one book unit as swipeable detail pages, titled with the unit's name, and
 * offers to move to the neighbouring unit when the user drags past either end. onCreate reads the
 * unit id, start word and end flag from the intent, then requestData starts two asynchronous loads
 * whose results come back through onResult. Tag 27 fills the words list that the pager adapter
 * reads, and tag 28 supplies the unit list used for the title and for currentIndex.
 * onScrollStateChanged reads unitWords and currentIndex at an edge, so nothing is offered before
 * the tag 28 result has arrived.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor.ResultCallback;
import com.kk.yingyu100.data.WordDetailHelper;
import com.kk.yingyu100.book.db.BookWordQuery;
import com.kk.yingyu100.book.db.BookWordQuery.WordRecord;
import com.kk.yingyu100.book.db.UnitDao.UnitInfo;
import com.kk.yingyu100.dict.WordDao2;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ConfirmDialog;
import com.kk.yingyu100.view.WordDetailView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookWordDetailSlideActivity extends BaseFragmentActivity implements View.OnClickListener, ResultCallback {

	/**
	 * Built during field initialisation with a reference to this activity, before onCreate runs;
	 * onCreate attaches it to the pager.
	 */
	private final ViewPager.OnPageChangeListener pageChangeListener = new BookWordDetailPageListener(this);

	public static final String EXTRA_WORD = "word";
	public static final String EXTRA_UNIT_ID = "unit_id";
	public static final String EXTRA_IS_END = "is_end";

	private TextView titleView;
	private ViewPager viewPager;
	private Button backButton;

	private WordDetailPagerAdapter pagerAdapter;
	String word;
	int unitId;
	List<WordRecord> words;

	private List<UnitInfo> unitWords;
	/**
	 * Position of this unit inside unitWords; stays -1 until a tag 28 result contains a unit whose
	 * id equals unitId.
	 */
	private int currentIndex = -1;
	/**
	 * False at IDLE only if a DRAGGING state came after the last SETTLING or IDLE, which tells a
	 * drag that never settled apart from a completed swipe.
	 */
	private boolean scrollLocked;
	private boolean isEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		word = getIntent().getStringExtra(EXTRA_WORD);
		unitId = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
		isEnd = getIntent().getBooleanExtra(EXTRA_IS_END, false);

		// A missing unit id reads as 0, and without a unit nothing can be loaded, so the screen
		// closes before any view is set up.
		if (unitId == 0) {
			finish();
		} else {
			setContentView(R.layout.activity_book_word_detail_slide);

			backButton = (Button) findViewById(R.id.book_word_detail_slide_button_back);
			titleView = (TextView) findViewById(R.id.book_word_detail_slide_title);
			viewPager = (ViewPager) findViewById(R.id.book_word_detail_viewpager);
			View rootView = findViewById(R.id.book_word_detail_root);

			// The day or night palette follows UiUtil.isDayMode, the same check used by the
			// other screens here.
			if (UiUtil.isDayMode(BookWordDetailSlideActivity.this)) {
				rootView.setBackgroundResource(R.color.white);
				findViewById(R.id.book_word_detail_slide_bar).setBackgroundResource(R.color.window_bar_bg_color);
				backButton.setBackgroundResource(R.drawable.selector_title_back);
				titleView.setTextColor(getResources().getColor(R.color.window_bar_text_color));
			} else {
				rootView.setBackgroundResource(R.color.main_night_bg);
				findViewById(R.id.book_word_detail_slide_bar).setBackgroundResource(R.color.window_bar_bg_night_color);
				backButton.setBackgroundResource(R.drawable.selector_title_back_night);
				titleView.setTextColor(getResources().getColor(R.color.window_bar_text_color_night));
			}

			backButton.setOnClickListener(this);
			// The list starts empty, so the adapter reports zero pages until the tag 27 result
			// replaces it.
			words = new ArrayList<BookWordQuery.WordRecord>();
			pagerAdapter = new WordDetailPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(pageChangeListener);
			requestData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(BookWordDetailSlideActivity.this, "word_detail_resume");
	}

	private void requestData() {
		int bookId = SettingDao.getBookId(BookWordDetailSlideActivity.this);
		// The tag is what onResult switches on; the two results can arrive in either order.
		BookDataManager.getInstance().requestBooks(28, bookId, 11L, this);
		BookDataManager.getInstance().requestCatalogEntries(27, unitId, 120L, this);
	}

	@Override
	public void onResult(int tag, Object result) {
		switch (tag) {
		case 27:
			List<BookWordQuery.WordRecord> tmpWords = (List<BookWordQuery.WordRecord>) result;
			if (tmpWords != null) {
				words = tmpWords;
				// 找到起始位置
				int startPosition = findStartPosition(tmpWords, word, isEnd);
				// The pager must see the new count before setCurrentItem, which clamps the item to
				// the adapter's count; false jumps without a scroll animation.
				pagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(startPosition, false);
			}
			break;

		case 28:
			unitWords = (List<UnitInfo>) result;
			if (unitWords != null && unitWords.size() > 0) {
				int size = unitWords.size();
				for (int k = 0; k < size; k++) {
					// The first unit whose id matches sets the title and currentIndex and ends the
					// loop; if none matches, both stay unchanged.
					if (unitWords.get(k).id == unitId) {
						String unitTitle = trimAfterDot(unitWords.get(k).name);

						titleView.setText(String.format(getResources().getString(R.string.word_detail_format),
								unitTitle));
						this.currentIndex = k;
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the text before the first dot, or "" for null or empty input; a dot at index 0, or
	 * no dot, returns the title unchanged. Example: "Unit 3.Food" gives "Unit 3", ".abc" gives
	 * ".abc".
	 */
	static String trimAfterDot(String title) {
		int i = 0;
		if (TextUtils.isEmpty(title)) {
			title = "";
		} else {
			i = title.indexOf(".");
			if (i > 0) {
				title = title.substring(0, i);
			}
		}
		return title;
	}

	/**
	 * 查找起始显示位置，返回查找位置对应的索引
	 */
	private int findStartPosition(List<WordRecord> tmpWords, String tailWord, boolean b) {

		// size is read before the null check below, so tmpWords must not be null; onResult only
		// passes a non-null list.
		int size = tmpWords.size();
		if (b && size > 0) {
			// 让tailWord为组尾一个
			word = tmpWords.get(size - 1).word;
			return size - 1;
		} else {
			// Otherwise the first exact, case-sensitive match wins: tailWord "b" in a, b, c gives
			// 1. An empty tailWord or no match gives 0, and so does the end flag with an empty
			// list.
			if (tmpWords != null && !TextUtils.isEmpty(tailWord)) {
				for (int i = 0; i < size; i++) {
					if (tmpWords.get(i).word.equals(tailWord)) {
						return i;
					}
				}
			}
			return 0;
		}

	}

	class WordDetailPagerAdapter extends PagerAdapter {

		/**
		 * Holds page views released by destroyItem; instantiateItem takes from its head, so a new
		 * view is created only when the pool is empty.
		 */
		private final LinkedList<WordDetailView> recycledViews = new LinkedList<WordDetailView>();
		/**
		 * Word records keyed by page position; a hit fills the view at once instead of starting a
		 * lookup.
		 */
		private final SparseArray<WordDao2.WordRecord> viewCache = new SparseArray<WordDao2.WordRecord>();

		public WordDetailPagerAdapter() {
		}

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			WordDetailView view;
			if (recycledViews.size() == 0) {
				view = new WordDetailView(BookWordDetailSlideActivity.this);
			} else {
				view = recycledViews.removeFirst();
			}
			WordDao2.WordRecord wordIem = viewCache.get(position);
			if (wordIem == null) {
				String word = words.get(position).word;
				// A miss starts an asynchronous lookup for this page's word, and the listener is
				// handed this adapter and the view just chosen for the position.
				WordDetailHelper.getInstance().getWordInfo(1, word, 122L, new WordDetailResultListener(this, view));
			} else {
				view.setViewsVaule(wordIem);
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			WordDetailView view = (WordDetailView) object;
			// The view returns to the pool before it is detached, ready for the next
			// instantiateItem.
			recycledViews.add(view);
			container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public void onScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			scrollLocked = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			scrollLocked = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			// Past the last word: offer the next unit, or show the end message if this is the last
			// unit. Nothing is offered until unitWords has loaded.
			if ((viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) && !scrollLocked && unitWords != null) {
				// Below the last unit the next unit is offered; at the last unit the end toast is
				// shown. Example: three units and currentIndex 1 offer the id of unit 2.
				if (currentIndex < unitWords.size() - 1) {
					showChangeUnitDialog(unitWords.get(currentIndex + 1).id,
							R.string.dialog_change_next_unit_text, false);
				} else if (currentIndex == unitWords.size() - 1) {
					UiUtil.showShortToastRes(this, R.string.word_detail_end_toast_text);
				}
			}
			if (viewPager.getCurrentItem() == 0 && !scrollLocked && unitWords != null) {
				// Mirror case for the first page: the previous unit is offered with isEnd true,
				// the only call that passes true, and at the first unit a toast is shown instead.
				if (currentIndex > 0) {
					showChangeUnitDialog(unitWords.get(currentIndex - 1).id,
							R.string.dialog_change_last_unit_text, true);
				} else if (currentIndex == 0) {
					UiUtil.showShortToastRes(this, R.string.word_detail_first_toast_text);
				}
			}
			// Locking after each IDLE stops a further IDLE without a new drag from showing the
			// dialog or toast again.
			scrollLocked = true;
			break;
		default:
			break;
		}
	}

	/**
	 * indexId is a unit id taken from unitWords; the OK listener gets it together with the dialog
	 * and isEnd, while the cancel listener gets only the dialog.
	 */
	private void showChangeUnitDialog(final int indexId, int strId, final boolean isEnd) {
		final ConfirmDialog dialog = new ConfirmDialog(BookWordDetailSlideActivity.this);
		dialog.setMessage(strId);
		dialog.setCancelText(R.string.no);
		dialog.setOkText(R.string.yes);
		dialog.setCancelListener(new DialogDismissClickListener(BookWordDetailSlideActivity.this, dialog));
		dialog.setOkListener(new UnitSwitchClickListener(BookWordDetailSlideActivity.this, dialog, indexId, isEnd));

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		}
	}

	/**
	 * Sends unitId and word as extras through LocalBroadcastManager, which delivers only to
	 * receivers registered within the same app process.
	 */
	final void sendWordDetailBroadcast(int unitId, String word) {
		Intent intent = new Intent("com.kk.yingyu100k.action.broadcast_word_detail");
		intent.putExtra("param_word_detail_unit_id", unitId);
		intent.putExtra("param_word_detail_word", word);
		LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
	}

}
