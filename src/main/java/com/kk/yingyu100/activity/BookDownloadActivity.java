/*
 * Lists the book presses for one school stage, each of which can expand into a row of up to six
 * book download cards, and keeps those cards in step with download and delete broadcasts. onCreate
 * checks the stage extra, chooses the day or night layout and calls initData, which asks
 * BookDataManager for the grouped rows under request id 16. onResult keeps those rows in
 * groupRows, flattens them into visibleRows and attaches the adapter. Binding a card row records
 * each card view in cardViews and each task in downloadTasks, and the broadcast receiver looks
 * tasks and views up in these two maps. The receiver is registered on the first window focus
 * change and unregistered in onDestroy.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor.ResultCallback;
import com.kk.yingyu100.book.db.BookDao;
import com.kk.yingyu100.book.db.PressStore.Press;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.BookDownloadCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDownloadActivity extends BaseActivity implements View.OnClickListener,ResultCallback {
	/**
	 * Intent extra key for the stage. Its value must equal one of the two stage strings, or
	 * onCreate finishes the activity.
	 */
	public static final String STAGE_NAME = "stage_name";

	private Button backButton;
	private TextView titleView;
	private ListView listView;
	/**
	 * Card views keyed by book id, filled only in bindCardRowView; refreshCard looks views up
	 * here.
	 */
	private SparseArray<BookDownloadCardView> cardViews;
	/**
	 * Tasks keyed by the book's resource name, which is the same key the broadcasts carry in their
	 * name extra.
	 */
	private Map<String, DownloadTask> downloadTasks;
	private DownloadStatusReceiver downloadReceiver;
	private DownloadAdapter adapter;
	/**
	 * Flattened list the adapter shows: each group row, followed by a cards row when that group is
	 * expanded.
	 */
	private List<DownloadRow> visibleRows;
	/**
	 * One row per press as returned for request 16. The expanded flags kept here drive each
	 * rebuild of visibleRows.
	 */
	private List<DownloadRow> groupRows;

	private String packageTitle;

	private String stageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		this.stageName = intent.getStringExtra(STAGE_NAME);
		String middleSchoolName = getResources().getString(
				R.string.middle_school_text);
		String heightSchoolName = getResources().getString(
				R.string.height_school_text);
		// A missing or unknown stage finishes before any layout is set, so views, maps and adapter
		// stay null.
		if (!middleSchoolName.equals(stageName)
				&& !heightSchoolName.equals(stageName)) {
			finish();
		} else {
            // UiUtil.isDayMode picks between the two layout variants here, and the adapter
            // and arrow icons use the same check.
            final boolean dayModel = UiUtil.isDayMode(this);
            if (dayModel) {
                setContentView(R.layout.activity_book_download);
            } else {
                setContentView(R.layout.activity_book_download_night);
            }

			// stageName cannot be null here because it equalled one of the resource strings above.
			if (stageName.equals(middleSchoolName)) {
				packageTitle = UiUtil.getString2(this, R.string.middle_school_package);
			} else {
				packageTitle = UiUtil.getString2(this, R.string.height_school_package);
			}

			// initViews must run first, because setListeners uses backButton and initData writes
			// to titleView.
			initViews();
			setListeners();
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(this, "download_book_resume");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Called on every focus change, but registerReceiver2 creates a receiver only while none
		// exists.
		registerReceiver2();
	}

	private void initData() {
		cardViews = new SparseArray<BookDownloadCardView>();
		downloadTasks = new HashMap<String, DownloadTask>();
		visibleRows = new ArrayList<DownloadRow>();
		groupRows = new ArrayList<DownloadRow>();

		titleView.setText(packageTitle);
		// 16 is the request id that comes back to onResult, with this activity as the callback.
		BookDataManager.getInstance().requestUnitsWithItems(16,stageName, this);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_english_package_title);
		backButton = (Button) findViewById(R.id.btn_english_package_back);
		listView = (ListView)findViewById(R.id.book_download_listvew);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver2();
		super.onDestroy();
	}
	
	public static class DownloadTask {
		public BookDao.Book resource;
		public int index;
		public int state;
		public int progress;
		public DownloadTask(BookDao.Book book) {
			this.resource = book;
		}
	}

	@Override
	public void onResult(int requestId, Object result) {
		switch (requestId) {
			case 16:
				// A null result leaves no adapter set, so the list stays empty.
				groupRows = (List<DownloadRow>)result;
				if (groupRows != null) {
					// visibleRows must be built before the adapter is attached, since getCount
					// reads it.
					refreshVisibleRows();

					adapter = new DownloadAdapter();
					listView.setAdapter(adapter);
				}
				break;
		}
	}

	/**
	 * Rebuilds the shown rows from groupRows. Example: groups A (expanded) and B (collapsed) give
	 * [A, cards of A, B]. The cards row shares the group's card list rather than holding its own.
	 */
	private void refreshVisibleRows() {
		visibleRows.clear();

		for(DownloadRow row : groupRows) {
			row.type = DownloadRow.TYPE_PUBLISH;
			visibleRows.add(row);
			if (row.expanded) {
				DownloadRow cardRow = new DownloadRow(DownloadRow.TYPE_CARDS, row.cards);
				row.type = DownloadRow.TYPE_PUBLISH;
				visibleRows.add(cardRow);
			}
		}
	}
	
	/**
	 * Does nothing for a null task or for a book whose card has not been bound yet.
	 */
	private void refreshCard(DownloadTask task) {
			if (task != null) {
			BookDownloadCardView cardView = cardViews.get(task.resource.bookId);
			if (cardView != null) {
				cardView.sendState(task.state, task.progress);
			}	
		}
	}

	private DownloadTask findTask(String resName) {
		return downloadTasks.get(resName);
	}

	private void registerReceiver2() {
		// The null check lets repeated focus changes register only one receiver.
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kk.yingyu100.action.broadcast_download_waiting");
			filter.addAction("com.kk.yingyu100.action.broadcast_download_start");
			filter.addAction("com.kk.yingyu100.action.broadcast_download_step");
			filter.addAction("com.kk.yingyu100.action.broadcast_download_paused");
			filter.addAction("com.kk.yingyu100.action.broadcast_download_finished");
			filter.addAction("com.kk.yingyu100.action.broadcast_delete_start");
			filter.addAction("com.kk.yingyu100.action.broadcast_delete_finished");
			downloadReceiver = new DownloadStatusReceiver();
			LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
		}
	}

	private void unregisterReceiver2() {
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		}
	}

	//广播接收 并更新UI
	private class  DownloadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DownloadTask task = null;
			if (action.equals("com.kk.yingyu100.action.broadcast_download_waiting")) {
				String resourceName = intent.getStringExtra("param_download_resname");
				task = findTask(resourceName);
				if (task != null) {
					task.state = 7;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_start")) {
				String resourceName = intent.getStringExtra("param_download_resname");
				task = findTask(resourceName);
				if (task != null) {
					task.progress = 0;
					task.state = 2;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_step")) {
				String resourceName = intent.getStringExtra("param_download_resname");
				task = findTask(resourceName);
				if (task != null) {
					// Progress comes from the step extra and falls back to 0 when it is absent.
					task.progress = intent.getIntExtra("param_download_step", 0);
					task.state = 2;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_paused")) {
				String resourceName = intent.getStringExtra("param_download_resname");
				task = findTask(resourceName);
				if (task != null) {
					task.state = 3;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_download_finished")) {
				String resourceName = intent.getStringExtra("param_download_resname");
				// The result defaults to false, so a finish broadcast without the extra is handled
				// as a failure: progress goes back to 0 and the state becomes the same value a
				// pause sets.
				boolean result = intent.getBooleanExtra("param_download_result", false);
				if (result) {
					task = findTask(resourceName);
					if (task != null) {
						task.state = 4;
					}
				} else {
					task = findTask(resourceName);
					if (task != null) {
						task.progress = 0;
						task.state = 3;
					}
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_delete_start")) {
				// Delete broadcasts carry the resource name under a different extra key from
				// download broadcasts.
				String resourceName = intent.getStringExtra("param_delete_param");
				task = findTask(resourceName);
				if (task != null) {
					task.state = 5;
				}
			} else if (action.equals("com.kk.yingyu100.action.broadcast_delete_finished")) {
				String resourceName = intent.getStringExtra("param_delete_param");
				// Unlike the download result, the delete result defaults to true when the extra is
				// absent.
				boolean success = intent.getBooleanExtra("param_delete_result", true);
				if (success) {
					task = findTask(resourceName);
					if (task != null) {
						task.state = 1;
					}
				} else {
					task = findTask(resourceName);
					if (task != null) {
						task.state = 4;
					}
				}
			}

			// One refresh covers every branch; refreshCard handles a null task.
			refreshCard(task);
		}
		
	}
	
	class  DownloadItemHolder {
		View  container;
		TextView nameView;
		TextView   descView;
		ProgressBar  progressBar;
		Button       primaryButton;
		Button      secondaryButton;
		Button      tertiaryButton;
	}



	/**
	 * One holder class serves both row kinds: header rows fill the first four fields, card rows
	 * fill the six card views.
	 */
	private class RowViewHolder {
        public TextView nameView;
        public TextView descView;
        public ImageView arrowView;
        public ImageView divider;

        public BookDownloadCardView cardView1;
		public BookDownloadCardView cardView2;
		public BookDownloadCardView cardView3;
		public BookDownloadCardView cardView4;
		public BookDownloadCardView cardView5;
		public BookDownloadCardView cardView6;
	}

	private class DownloadAdapter extends BaseAdapter {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return visibleRows.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Rows never report as enabled, so the list's own item clicks are not used. Header rows
		 * respond through the click listener set in bindPublishView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			DownloadRow row = visibleRows.get(position);
			// No view types are declared, so the recycled view may belong to the other kind of
			// row. Each bind method checks the root id and inflates a new view when it does not
			// match.
			switch (row.type) {
				case DownloadRow.TYPE_PUBLISH:
					return bindPublishView(view, row, position);
				case DownloadRow.TYPE_CARDS:
					return bindCardRowView(view, row);
				default:
					LogUtils.logInvalidValue(row.type);
					return null;
			}
		}

		private View bindPublishView(View view, DownloadRow row, int position) {
			RowViewHolder holder;
			// Reuses the recycled view only if its root is the header layout; a recycled card row
			// is replaced.
			if (view != null && view.getId() == R.id.press_view_id) {
				holder = (RowViewHolder)view.getTag();
			} else {
                final boolean dayModel = UiUtil.isDayMode(
                        getApplicationContext());
                if (dayModel) {
                     view = inflater.inflate(R.layout.view_item_publish, null);
                } else {
                     view = inflater.inflate(R.layout.view_item_publish_night, null);
                }
				holder = new RowViewHolder();
				holder.nameView = (TextView)view.findViewById(R.id.tv_publish_name);
				holder.descView = (TextView)view.findViewById(R.id.tv_desc);
                holder.arrowView = (ImageView)view.findViewById(R.id.tv_down_arrow);
                holder.divider = (ImageView)view.findViewById(R.id.cut_line_id);
				view.setTag(holder);
			}

			Press press = row.book;
			holder.nameView.setText(press.name);
			String libraryDescPrefixFormat = getResources().getString(
					R.string.book_download_item_press_detail);
			String desc = press.description;
			// The detail format receives the press description first and the stage name second.
			String detail = String.format(libraryDescPrefixFormat, desc, stageName);
			holder.descView.setText(detail);
			// An expanded header shows an up arrow and hides its divider; a collapsed one shows a
			// down arrow and the divider.
			if (row.expanded) {
                if (UiUtil.isDayMode(BookDownloadActivity.this)) {
                    holder.arrowView.setImageResource(R.drawable.arrow_up_transparent);
                } else {
                    holder.arrowView.setImageResource(R.drawable.arrow_up_transparent_night);
                }
                holder.divider.setVisibility(View.GONE);
			} else {
                if (UiUtil.isDayMode(BookDownloadActivity.this)) {
                    holder.arrowView.setImageResource(R.drawable.arrow_down_transparent);
                } else {
                    holder.arrowView.setImageResource(R.drawable.arrow_down_transparent_night);
                }
                holder.divider.setVisibility(View.VISIBLE);
			}

			// A new listener is set on each bind, so the stored position matches this row's
			// current place in visibleRows.
			view.setOnClickListener(new ExpandClickListener(row, position));
			return view;
		}

		/**
		 * Shows up to six cards; the slots without a book stay INVISIBLE.
		 */
		private View bindCardRowView(View view, DownloadRow row) {
			RowViewHolder holder;
			if (view != null && view.getId() == R.id.view_item_download_book_root_id) {
				holder = (RowViewHolder)view.getTag();
			} else {

                final boolean dayModel = UiUtil.isDayMode(
                        getApplicationContext());
                if (dayModel) {
                    view = inflater.inflate(R.layout.view_item_download_book_view_, null);
                } else {
                     view = inflater.inflate(R.layout.view_item_download_book_view_night, null);
                }

                holder = new RowViewHolder();
				holder.cardView1 = (BookDownloadCardView) view.findViewById(R.id.view_item_book_download_card1);
				holder.cardView2 = (BookDownloadCardView) view.findViewById(R.id.view_item_book_download_card2);
				holder.cardView3 = (BookDownloadCardView) view.findViewById(R.id.view_item_book_download_card3);
				holder.cardView4 = (BookDownloadCardView) view.findViewById(R.id.view_item_book_download_card4);
				holder.cardView5 = (BookDownloadCardView) view.findViewById(R.id.view_item_book_download_card5);
				holder.cardView6 = (BookDownloadCardView) view.findViewById(R.id.view_item_book_download_card6);

				view.setTag(holder);
			}

			// Slot i shows card i. With 4 cards, slots 1 to 4 are filled and slots 5 and 6 are
			// hidden.
			List<DownloadTask> cards = row.cards;
			BookDownloadCardView[] slots = {holder.cardView1, holder.cardView2, holder.cardView3,
					holder.cardView4, holder.cardView5, holder.cardView6};
			for (int i = 0; i < slots.length; i++) {
				if (i < cards.size()) {
					slots[i].setViewsValue(cards.get(i).resource);
					slots[i].setVisibility(View.VISIBLE);
					// Both maps are filled here, so a book's card can react to broadcasts only
					// after its row has been bound at least once.
					cardViews.put(cards.get(i).resource.bookId, slots[i]);
					downloadTasks.put(cards.get(i).resource.resource, cards.get(i));
				} else {
					// INVISIBLE rather than GONE keeps the empty slot's space, so the grid keeps
					// its alignment.
					slots[i].setVisibility(View.INVISIBLE);
				}
			}

			return view;
		}
	}

	/**
	 * Toggles a press group open or closed, rebuilds the shown rows and keeps a header that was at
	 * the bottom of the screen in view.
	 */
	private class ExpandClickListener implements View.OnClickListener {
		private final DownloadRow row;
		private final int position;

		public ExpandClickListener(DownloadRow row, int position) {
			this.row = row;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (row.expanded) {
				// The flag must be set on the groupRows entry, because refreshVisibleRows reads
				// expanded only from groupRows.
				groupRows.get(row.sourceIndex).expanded = false;
				row.expanded = false;
			} else {
				groupRows.get(row.sourceIndex).expanded = true;
				row.expanded = true;
			}
			// Whether the tapped header is the last visible row is read before the rebuild, while
			// the list still shows the old rows.
			int lastPosition = listView.getLastVisiblePosition();
			boolean isLastPosition = lastPosition == position;
       		refreshVisibleRows();
			adapter.notifyDataSetChanged();
			// Example: the header at position 5 is the last one visible; after expanding,
			// setSelection(5) scrolls it to the top so its new cards row can appear below it.
			if (isLastPosition) {
				listView.setSelection(lastPosition);
			}
		}
	}


	/**
	 * A row is either a press header (press plus its index in groupRows) or a cards row
	 * (TYPE_CARDS plus the card list). Header rows built with the first constructor get their type
	 * in refreshVisibleRows.
	 */
	public static class DownloadRow {
		public static final int TYPE_PUBLISH = 1;
		public static final int TYPE_CARDS = 2;

		private int type;
		public boolean expanded;
		private Press book;
		public List<DownloadTask> cards;
		private int sourceIndex;
		public DownloadRow(Press book, List<DownloadTask> cards, int sourceIndex) {
			this.cards = cards;
			this.book = book;
			this.sourceIndex = sourceIndex;
		}
		public DownloadRow(int type, List<DownloadTask> cards) {
			this.type = type;
			this.cards = cards;
		}
		public DownloadRow(int type, Press book, int sourceIndex) {
			this.type = type;
			this.book = book;
		}
	}
}
