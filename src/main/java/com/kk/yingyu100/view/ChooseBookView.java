/*
 * Shows a grid of book covers for choosing a textbook, with bottom controls whose text depends on
 * whether the chosen book's dictionary is up to date. setBookInfo rebuilds the item list and marks
 * the book whose id matches the id saved in SettingDao. A tap on a cell updates selectedType and
 * selectedKey, and refreshButtons then moves the selection mark. primaryButton reports the choice
 * through OnBookClickListener. downloadButton runs handleBookAction, which either reports the
 * choice at once or prompts for a download or an update, with a confirm dialog on mobile data.
 * selectedType and selectedKey are the shared state that notifyBookChosen passes on.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.book.db.BookDao;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 总汇，分类 中 书的 显示集合
 */
public class ChooseBookView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;

	private TextView primaryButton;
	private TextView promptText;
	private TextView downloadButton;
	private BookAdapter adapter;
	/**
	 * One entry per book, in the order setBookInfo received them; BookAdapter reads this list
	 * directly, so every change must be followed by notifyDataSetChanged.
	 */
	List<BookItem> bookItems;

	/**
	 * bookId of the chosen book; onClick treats a value above 0 as a book having been chosen.
	 */
	private int selectedType;
	/**
	 * Resource key of the chosen book; empty means none, which makes isSelectedInstalled return
	 * false.
	 */
	private String selectedKey;

	private OnBookClickListener listener;

	/**
	 * Only this constructor sets the day or night background; the AttributeSet constructor leaves
	 * the background as given by the attributes.
	 */
	public ChooseBookView(Context context) {
		super(context);
		init(context);
		if (UiUtil.isDayMode(context)) {
			this.setBackgroundResource(R.color.window_color);
		} else {
			this.setBackgroundResource(R.color.window_color_night);
		}
	}

	public ChooseBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		bookItems = new ArrayList<>();

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as the root attaches the inflated layout to this view, so the findViewById
		// calls below search it.
		inflater.inflate(R.layout.view_choose_book, this);

		GridView gridView = (GridView) findViewById(R.id.book_grid);
		primaryButton = (TextView) findViewById(R.id.choose_book_not_use_outline);
      	promptText = (TextView) findViewById(R.id.choose_book_prompt);
		downloadButton = (TextView) findViewById(R.id.choose_book_use_outline);

		//解决了VIEW 点击时的背景色
		gridView.setSelector(new ColorDrawable(0));

		adapter = new BookAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());

		primaryButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);

		if (UiUtil.isDayMode(this.context)) {
           promptText.setTextColor(this.context.getResources().getColor(R.color.text_detail_color));
		}else{
			promptText.setTextColor(this.context.getResources().getColor(R.color.text_detail_color_night));
		}
	}

	/**
	 * 对导航处 区域进行显示
	 * @param books
	 */
	public void setBookInfo(List<BookDao.Book> books) {
        if(books != null) {
			bookItems.clear();
			boolean found = false;

			selectedType = SettingDao.getBookId(context);
			if (selectedType > 0) {
				selectedKey = BookUtils.getBookName(context);
			} else {
				selectedKey = "";
			}

			for (BookDao.Book book : books) {

				if (book.bookId ==selectedType) {

					bookItems.add(new BookItem(book, true));
					found = true;
				} else {
					bookItems.add(new BookItem(book));
				}
			}


			// A matched and up-to-date book offers start study alone; otherwise the primary button
			// shows the other label and the download button and prompt appear next to it.
			if (found) {
				if (isSelectedInstalled()) {
					primaryButton.setText(R.string.start_study);
					primaryButton.setBackgroundResource(R.drawable.selector_all_book_bottom_button);
					primaryButton.setVisibility(View.VISIBLE);
					downloadButton.setVisibility(View.INVISIBLE);
					promptText.setVisibility(View.INVISIBLE);
				} else {
					primaryButton.setText(R.string.not_use_out_line);
					primaryButton.setBackgroundResource(R.drawable.selector_all_book_bottom_button1);
					primaryButton.setVisibility(View.VISIBLE);
					downloadButton.setVisibility(View.VISIBLE);
					promptText.setVisibility(View.VISIBLE);
				}
            } else {
				primaryButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.INVISIBLE);
				promptText.setVisibility(View.INVISIBLE);
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据所选的课本刷新按钮和选中状态
	 */
	public void refreshButtons() {
		if (isSelectedInstalled()) {
			primaryButton.setText(R.string.start_study);
			primaryButton.setBackgroundResource(R.drawable.selector_all_book_bottom_button);
			primaryButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.INVISIBLE);
			promptText.setVisibility(View.INVISIBLE);
		} else {
			primaryButton.setText(R.string.not_use_out_line);
			primaryButton.setBackgroundResource(R.drawable.selector_all_book_bottom_button1);
			primaryButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
		}

		for (BookItem item : bookItems) {
			if (item.book.bookId == selectedType) {
				item.selected = true;
			} else{
				item.selected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * An empty key returns false without opening DictionaryDb.
	 */
	private boolean isSelectedInstalled()
	{
		return TextUtils.isEmpty(selectedKey) ? false : DictionaryDb
				.getInstance(selectedKey).isUpToDate();
	}

	/**
	 * The download button needs both a chosen book and AppUtils.hasPressLevel; each missing
	 * condition has its own toast.
	 */
	@Override
	public void onClick(View view) {
		if(view.equals(primaryButton)){
			notifyBookChosen();
		} else if (view.equals(downloadButton)) {
			if (selectedType > 0) {
				if (AppUtils.hasPressLevel(context)) {
					handleBookAction(selectedKey);
				} else {
					Toast.makeText(context, R.string.press_level_toast_download, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.not_choose_book_toast_text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class BookItem{
		public BookDao.Book book;
		public boolean selected;

		public BookItem(BookDao.Book book) {
			this.book = book;
			this.selected = false;
		}
		public BookItem(BookDao.Book book, boolean selected) {
			this.book = book;
			this.selected = selected;
		}
	}

	/**
	 * Cells are recycled, so getView rebinds the cover, name colour and selection overlay on every
	 * call; skipping any of them would let a reused cell show another book's state.
	 */
	private class BookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bookItems.size();
		}

		@Override
		public Object getItem(int i) {
			return bookItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_item_grid_choose_book, null, false);
			}


			ImageView cover = (ImageView) convertView.findViewById(R.id.book_cover);
			ImageView coverSelect = (ImageView) convertView.findViewById(R.id.book_cover_choose);

			BookItem bookItem = bookItems.get(position);
			cover.setImageResource(AppUtils.getBookCoverResId(bookItem.book.bookId));

			TextView bookLabel = (TextView) convertView.findViewById(R.id.bookname);

			if (UiUtil.isDayMode(context)) {
				bookLabel.setTextColor(context.getResources().getColor(R.color.text_color));
			} else {
				bookLabel.setTextColor(context.getResources().getColor(R.color.text_color_night));
			}

			bookLabel.setText(bookItem.book.name);

			if (bookItem.selected) {
				coverSelect.setImageResource(R.drawable.all_book_cover_select);
			} else {
				coverSelect.setImageResource(R.drawable.all_book_cover_meng_ceng);
            }
			return convertView;
		}
	}

	/**
	 * The null check guards only the selection update; refreshButtons still runs and redraws with
	 * the previous selection.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			BookItem item = bookItems.get(position);
			if (item != null && item.book != null) {
				selectedType = item.book.bookId;
				selectedKey = item.book.resource;
			}
			refreshButtons();
		}
	}

	/**
	 * 书的 点击事件
	 */
	public interface OnBookClickListener {
		public void onBookClick(int type, String key);
	}

	public void setOnBookClickListener(OnBookClickListener listener) {
		this.listener = listener;
	}

	/*
	 * 分析 课本 状态，决定直接进入还是提示下载或更新
	 */
	public void handleBookAction(String bookKey){
		if(!TextUtils.isEmpty(bookKey)){
			if(DownloadUtils.isQueued(bookKey)){
				notifyBookChosen();
			} else if(DownloadUtils.isActive(bookKey)){
				notifyBookChosen();
			} else if(DownloadUtils.isDictDeleting(bookKey)){
				notifyBookChosen();
			} else if(DownloadUtils.hasDictFile(bookKey)){
				if(DownloadUtils.needsUpdate(bookKey)){
					promptUpdate(bookKey);
				} else{
					notifyBookChosen();
				}
			}else {
				if(DownloadUtils.isFileComplete(context.getApplicationContext(), bookKey)){
					promptDownload(bookKey);
				}else{
					promptDownload(bookKey);
				}

			}
		}
	}

	/**
	 * The size in the message is truncated to whole megabytes: 20,971,520 bytes gives
	 * 20,971,520/1024/1024 = 20. On mobile data the download waits for the dialog; otherwise it
	 * starts and the choice is reported at once.
	 */
	public void promptDownload(String resource)
	{
		if(NetworkUtil.isMobileConnected(context)) {

			String content = String.format(
					this.getResources().getString(
							R.string.all_book_mobiledata_book_package_download),
					Long.toString(BookUtils.getMaxImageSize(resource)/1024 / 1024));
			showConfirmDialog(resource, content);
		} else {

			if(NetworkUtil.isNetworkConnected(context)) {
				downloadBook(resource);
				notifyBookChosen();
			} else {
				Toast.makeText(context, R.string.all_book_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void promptUpdate(String resource)
	{
		if(NetworkUtil.isMobileConnected(context)) {

			String content = String.format(
					this.getResources().getString(
							R.string.all_book_mobiledata_book_package_update),
					Long.toString(BookUtils.getMaxImageSize(resource)/1024 / 1024));
			showConfirmDialog(resource, content);
		} else {

			if(NetworkUtil.isNetworkConnected(context)) {
				downloadBook(resource);
				notifyBookChosen();
			} else {
				Toast.makeText(context, R.string.all_book_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Unlike promptDownload and promptUpdate, the non-mobile branch starts the download without
	 * calling notifyBookChosen.
	 */
	public void promptContinue(String resource)
	{
		if(NetworkUtil.isMobileConnected(context)) {

			String content = String.format(
					this.getResources().getString(
							R.string.all_book_mobiledata_book_package_continue),
					Long.toString(BookUtils.getMaxImageSize(resource)/1024 / 1024));
			showConfirmDialog(resource, content);
		} else {

			if(NetworkUtil.isNetworkConnected(context)) {
				downloadBook(resource);
			} else {
				Toast.makeText(context, R.string.all_book_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Does nothing while the resource is active or when canDownload refuses. The application
	 * context is passed, unlike the card view, which passes its own context.
	 */
	final void downloadBook(String resource)
	{
		if(!DownloadUtils.isActive(resource)) {
			boolean prepared = AppUtils.canDownload(context, resource);
			if (prepared) {
				DownloadUtils.startDownload(context.getApplicationContext(), resource, false);

			}
		}
	}

	private void showConfirmDialog(String resource, String content)
	{
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setMessage(content);
		confirmDialog.setCancelText(R.string.no);
		confirmDialog.setOkText(R.string.yes);
		confirmDialog.setCancelListener(new ChooseBookDismissListener(this,confirmDialog));
		confirmDialog.setOkListener(new ChooseBookSelectListener(this, resource , confirmDialog));
		confirmDialog.show();
	}

	/**
	 * Without a registered listener the choice is dropped.
	 */
	final void notifyBookChosen()
	{
		if(listener != null){
			listener.onBookClick(selectedType, selectedKey);
		}
	}
}
