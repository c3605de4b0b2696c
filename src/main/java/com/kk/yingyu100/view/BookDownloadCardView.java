/*
 * Shows one book as a card with its name, its package size in megabytes and a set of buttons that
 * matches the book's download state. setViewsValue binds a book, keeps its resource key in
 * bookKey, works out the starting state from DownloadUtils queries and passes it to applyState,
 * which sets the visibility of the buttons, progress bar and step text. Clicks on the buttons
 * start, continue, update, pause or delete the download. On mobile data the start, continue and
 * update actions first open a ConfirmDialog whose listeners receive this card; otherwise they
 * start the download directly and switch the card to the downloading state. sendState packs a
 * state and a progress value into a Message for DownloadStateHandler, which is built with this
 * card.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.book.db.BookDao;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.provider.DownloadBookInfoDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;

/*
 * 书本下载 显示界面
 */
public class BookDownloadCardView extends LinearLayout implements View.OnClickListener
{
	/**
	 * STATE_WAITING is 7, the highest value, so the 1..7 range check in sendState accepts every
	 * named state below and drops only STATE_NONE and unknown values.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_NOT_DOWNLOADED = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_WAITING = 7;

	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4;
	public static final int STATE_DELETING = 5;
	public static final int STATE_UPDATABLE = 6;
	Context context;

	/**
	 * Only a subset of these widgets is visible at a time; applyState decides which.
	 */
	private Button downloadButton;
	private Button continueButton;
	private Button deleteButton;
	private Button updateButton;

	private TextView stepText;
	private TextView nameText;
	private TextView descText;
	private ProgressBar progressBar;

	/**
	 * Resource key of the bound book, set in setViewsValue and read by every click action, so it
	 * is null until a book has been bound.
	 */
	private String bookKey;

	public BookDownloadCardView(Context context)
	{
		super(context);
		init(context);
	}

	public BookDownloadCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	/**
	 * Called by both constructors; the day or night layout is picked once here from
	 * UiUtil.isDayMode, so a later change in that result does not restyle a card already
	 * built.
	 */
	private void init(Context context)
	{
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (UiUtil.isDayMode(context)) {
			inflater.inflate(R.layout.view_card_book_download, this, true);
		} else {
			inflater.inflate(R.layout.view_card_book_download_night, this, true);
		}
		descText = (TextView) this.findViewById(R.id.tv_desc);
		nameText = (TextView) this.findViewById(R.id.tv_name);
		progressBar = (ProgressBar) this.findViewById(R.id.pb_download_bar);

		downloadButton = (Button) this.findViewById(R.id.btn_download);
		continueButton = (Button) this.findViewById(R.id.btn_continue);
		deleteButton = (Button) this.findViewById(R.id.btn_delete);
		updateButton = (Button) this.findViewById(R.id.btn_update_backups);

		stepText = (TextView) this.findViewById(R.id.text_step);

		downloadButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		stepText.setOnClickListener(this);

	}



	/**
	 * Buttons are told apart by identity. stepText works as the pause control: applyState makes it
	 * clickable only while it shows the pause label in the downloading state, and leaves it
	 * visible but not clickable while deleting or waiting.
	 */
	@Override
	public void onClick(View view) {

		if(view.equals(downloadButton)){
			startDownload(bookKey);//下载
			Analytics.onEvent(context, "download_book_download_click");//下载按钮点击的次数
		} else if (view.equals(stepText)){
			DownloadUtils.pauseDownload(bookKey);//手动暂停
		} else if (view.equals(continueButton)){
			continueDownload(bookKey);//继续下载

		} else if (view.equals(updateButton)){
			startUpdate(bookKey);//更新
			Analytics.onEvent(context, "download_book_update_click");

		} else if(view.equals(deleteButton)){
			confirmDelete(bookKey);//删除
			Analytics.onEvent(context, "download_book_delete_click");
		}

	}

	/**
	 * The key must be stored before the size lookup and getStatusByType, because both read bookKey
	 * rather than the book argument.
	 */
	public void setViewsValue(BookDao.Book book){
		this.bookKey = book.resource;

		//书名
		nameText.setText(book.name);
		//大小的长text
		String sizeText = getResources().getString(R.string.book_download_item_size_text);
		int totalColumn = BookUtils.getColumnCount(bookKey);
		// The stored resourceSize is preferred when it is non-zero; a missing record or a zero
		// size falls back to BookUtils.getMaxImageSize.
		DownloadBookInfoDao.BookInfo bookInfo = DownloadBookInfoDao.queryBookInfo(context, book.bookId, totalColumn, 0);
		long maxImageSize = 0;
		if (bookInfo != null && bookInfo.resourceSize != 0) {
			maxImageSize = bookInfo.resourceSize;
		} else{
			//默认状态
			maxImageSize = BookUtils.getMaxImageSize(bookKey);
		}
		// Integer division truncates to whole megabytes: 5,500,000 bytes gives 5,500,000/1024 =
		// 5371, then 5371/1024 = 5, so anything under 1 MB shows as 0.
		sizeText = String.format(sizeText, (maxImageSize/1024/1024));
		descText.setText(sizeText);
		int status = getStatusByType();
		setState(status);
	}

	/*
	 * 通过 handler 发送状态和进度
	 */
	public void sendState(int state, int progress){
		// Values outside 1..7 are dropped without a message or log.
		if(state > STATE_NONE && state <= STATE_WAITING){
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("state", state);
			data.putInt("step", progress);
			msg.setData(data);
			msg.sendToTarget();
		}

	}
	//默认为0
	void setState(int state)
	{
		// Progress is fixed at 0; only the downloading case reads it, so the other states ignore
		// it.
		applyState(state, 0);
	}

	/**
	 * Each case sets the visibility of every widget it depends on, so the result does not rest on
	 * the previous state. The deleting and waiting cases show the progress bar without setting its
	 * progress, so it keeps its last value. Unknown states, STATE_NONE included, are only logged
	 * and leave the views as they were.
	 */
	final void applyState(int state, int progress) {
		switch (state){
			case STATE_NOT_DOWNLOADED:
				// INVISIBLE rather than GONE keeps the update button's space in the layout, unlike
				// the other hidden widgets.
				updateButton.setVisibility(View.INVISIBLE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				break;
			case STATE_DOWNLOADING:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setProgress(progress);
				deleteButton.setVisibility(View.GONE);
				stepText.setText(R.string.pause);
				stepText.setClickable(true);
				stepText.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.VISIBLE);

				break;
			case STATE_PAUSED:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.VISIBLE);
				break;
			case STATE_DOWNLOADED:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				break;
			case STATE_DELETING:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);

				stepText.setText(R.string.deleting);
				stepText.setClickable(false);
				stepText.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.VISIBLE);
				break;
			// The only state that shows two actions at once: the update button and the delete
			// button.
			case STATE_UPDATABLE:
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				stepText.setVisibility(View.GONE);

				updateButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);

				break;
			case STATE_WAITING:
				updateButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);

				stepText.setText(R.string.waiting);
				stepText.setClickable(false);
				stepText.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.VISIBLE);
				break;
			default:
				LogUtils.log(state);
		}
	}

	//初始化状态
	private int getStatusByType() {
		int status = STATE_NONE;

		if (DownloadUtils.isQueued(bookKey)) {
			status = STATE_WAITING;
		} else if (DownloadUtils.isActive(bookKey)) {
			status = STATE_DOWNLOADING;
		} else if (DownloadUtils.isDictDeleting(bookKey)) {
			status = STATE_DELETING;
		} else if (DownloadUtils.hasDictFile(bookKey)) {
			if (DownloadUtils.needsUpdate(bookKey)
					|| DownloadUtils.hasNewVersion(context, bookKey)) {
				status = STATE_UPDATABLE;
			} else {
				status = STATE_DOWNLOADED;
			}
		} else {
			// With no dictionary file, isFileComplete chooses between paused, which shows the
			// continue button, and not downloaded.
			if (DownloadUtils.isFileComplete(context, bookKey)) {
				status = STATE_PAUSED;
			} else {
				status = STATE_NOT_DOWNLOADED;
			}
		}
		//end of else

		return status;
	}

	/**
	 * The mobile-data check comes first, so the confirm dialog appears even when the book is
	 * already downloading, and the method returns right after showing it. Without mobile data, the
	 * download starts only if a network is connected, the resource is not already active and
	 * AppUtils.canDownload agrees. If it is already active, the card stays unchanged. With no
	 * network a toast is shown.
	 */
	public void startDownload(String resource)
	{
		if(NetworkUtil.isMobileConnected(context)) {


			ConfirmDialog confirmDialog = new ConfirmDialog(context);
			confirmDialog.setMessage(R.string.mobiledata_book_package_download);
			confirmDialog.setCancelText(R.string.no);
			confirmDialog.setOkText(R.string.yes);
			confirmDialog.setCancelListener(new BookCardDismissListener(this,confirmDialog));
			confirmDialog.setOkListener(new BookCardUnlockListener(
					this, resource , confirmDialog));
			confirmDialog.show();
			return;
		} else {

			if(NetworkUtil.isNetworkConnected(context)){
				if(!DownloadUtils.isActive(resource)) {
					boolean prepared = AppUtils.canDownload(context, resource);
					if (prepared) {
						DownloadUtils.startDownload(context, resource, false);
						setState(BookDownloadCardView.STATE_DOWNLOADING);
					}
				}
			} else {
				Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same path as startDownload; only the dialog message and the listener classes differ, and the
	 * non-mobile branch makes the same DownloadUtils.startDownload call with false.
	 */
	private void startUpdate(String resource)
	{
		if(NetworkUtil.isMobileConnected(context)) {

			ConfirmDialog confirmDialog = new ConfirmDialog(context);
			confirmDialog.setMessage(R.string.mobiledata_book_package_upgrade);
			confirmDialog.setCancelText(R.string.no);
			confirmDialog.setOkText(R.string.yes);
			confirmDialog.setCancelListener(new BookCardCancelListener(this,confirmDialog));
			confirmDialog.setOkListener(new BookCardInstallListener(
					this, resource , confirmDialog));
			confirmDialog.show();
			return;
		} else {

			if(NetworkUtil.isNetworkConnected(context)){
				if(!DownloadUtils.isActive(resource)) {
					boolean prepared = AppUtils.canDownload(context, resource);
					if (prepared) {
						DownloadUtils.startDownload(context, resource, false);
						setState(BookDownloadCardView.STATE_DOWNLOADING);
					}
				}
			} else {
				Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same flow again, with the continue-download message and BookCardHideListener and
	 * BookCardStartListener.
	 */
	private void continueDownload(String resource)
	{
		if(NetworkUtil.isMobileConnected(context)) {


			ConfirmDialog confirmDialog = new ConfirmDialog(context);
			confirmDialog.setMessage(R.string.mobiledata_book_package_continue_download);
			confirmDialog.setCancelText(R.string.no);
			confirmDialog.setOkText(R.string.yes);
			confirmDialog.setCancelListener(new BookCardHideListener(this,confirmDialog));
			confirmDialog.setOkListener(new BookCardStartListener(this, resource , confirmDialog));
			confirmDialog.show();
			return;
		} else {

			if(NetworkUtil.isNetworkConnected(context)){
				if(!DownloadUtils.isActive(resource)) {
					boolean prepared = AppUtils.canDownload(context, resource);
					if (prepared) {
						DownloadUtils.startDownload(context, resource, false);
						setState(BookDownloadCardView.STATE_DOWNLOADING);
					}
				}
			} else {
				Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	//删除书
	private void confirmDelete(String resource) {
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setMessage(R.string.delete_book_prompt);
		confirmDialog.setCancelText(R.string.no);
		confirmDialog.setOkText(R.string.yes);
		confirmDialog.setCancelListener(new BookCardCloseListener(this,confirmDialog));
		confirmDialog.setOkListener(new BookCardDeleteListener(
				this, resource , confirmDialog));
		confirmDialog.show();

	}

	/**
	 * The field initializer runs before the constructor body and init, so the handler exists as
	 * soon as the card is constructed.
	 */
	private Handler handler = new DownloadStateHandler(this);

	
}
