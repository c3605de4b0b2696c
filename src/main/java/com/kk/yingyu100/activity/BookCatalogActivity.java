/*
 * Shows the table of contents of the book chosen in settings, a row of action buttons (word table,
 * grammar, download, update) and an inline book chooser. onCreate picks the day or night layout,
 * wires the views, then loadData sends four asynchronous requests to BookDataManager, each tagged
 * with an integer flag. Every result comes back through onResult, which dispatches on that flag;
 * the book result leads to a second request for press data and to the download-state check. The
 * word list, grammar flag and download state each raise loadCount, and the buttons are laid out
 * only once all three have arrived.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.BookDao.Book;
import com.kk.yingyu100.book.db.PressStore.Press;
import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ChooseBookView;
import com.kk.yingyu100.view.ConfirmDialog;

import java.util.List;

/**
 * Acts as the ResultCallback for every BookDataManager request made here, so onResult receives
 * each result together with the flag it was requested with; it also handles clicks on the header
 * buttons.
 */
public class BookCatalogActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback {

    private Button backButton;
    private TextView switchBookText;
    private TextView wordTableText, grammarText, downloadText, updateText, placeholderText;
    private TextView pressNameText, bookNameText;
    private ImageView bookImage;
    private View headerView;
    private ListView bookListView;

    private ChooseBookView chooseBookView;
    private LinearLayout chooseBookContainer;

    /**
     * Counts how many of the three button inputs have arrived: the word list (flag 32), the
     * grammar flag (flag 34) and the download state from updateDownloadState. When it reaches 3,
     * updateButtonVisibility runs.
     */
    private int loadCount = 0;
    private boolean hasWordTable;
    private boolean hasGrammar;
    private boolean hasDownload;
    /**
     * Set only in updateDownloadState; it affects the layout only when fewer than three of the
     * other buttons are visible.
     */
    private boolean hasUpdate;
    /**
     * Filled by flag 31; requestUnitInfo, the flag 33 handler and startBookDownload all read it.
     */
    private Book bookInfo;
    /**
     * Filled by flag 33. Download and update clicks do nothing until both this and bookInfo are
     * non-null.
     */
    private Press unitInfo;

    /**
     * Created once and handed to each ChooseBookView that showChooseBookView builds.
     */
    private final ChooseBookView.OnBookClickListener bookClickListener = new BookChooseListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every id looked up in initViews, because the lookups do not
        // depend on the mode.
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_book_catalog);
        } else {
            setContentView(R.layout.activity_book_catalog_night);
        }
        // Resetting here means a recreated activity waits again for all three button inputs.
        loadCount = 0;
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "unit_catalog_resume");
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.book_catalog_button_back);
        bookListView = (ListView) findViewById(R.id.book_catalog_content);
        chooseBookContainer = (LinearLayout) findViewById(R.id.all_book_line);
        switchBookText = (TextView) findViewById(R.id.book_catalog_switch_book);
        wordTableText = (TextView) findViewById(R.id.book_catalog_word_table);
        downloadText = (TextView) findViewById(R.id.book_catalog_download);
        placeholderText = (TextView) findViewById(R.id.book_catalog_placeholder);
        grammarText = (TextView) findViewById(R.id.book_catalog_grammar);
        updateText = (TextView) findViewById(R.id.book_catalog_update);
        pressNameText = (TextView) findViewById(R.id.book_catalog_press_name);
        bookNameText = (TextView) findViewById(R.id.book_catalog_name);
        bookImage = (ImageView) findViewById(R.id.book_catalog_image);
        headerView = findViewById(R.id.book_catalog_header);

        // Screens under 720 px wide get a 96x144 dp cover. In night mode the view with id
        // book_catalog_image_mengceng is given the same params, so it stays the same size as the
        // image.
        if (UiUtil.getScreenWidth(this) < 720) {
            bookImage.setMaxWidth(100);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtil.dpToPx(this, 96),
                    UiUtil.dpToPx(this, 144));
            bookImage.setLayoutParams(params);
            if (!UiUtil.isDayMode(this)) {
                findViewById(R.id.book_catalog_image_mengceng).setLayoutParams(params);
            }
        }

        backButton.setOnClickListener(this);
        switchBookText.setOnClickListener(this);
        wordTableText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        updateText.setOnClickListener(this);
        grammarText.setOnClickListener(this);
    }

    /**
     * The four results can arrive in any order, and onResult must not depend on one. The flags are
     * 22 for the catalog, 31 for the book, 32 for the word list and 34 for grammar. All four use
     * the book id stored in SettingDao.
     */
    private void loadData() {
        int bookId = SettingDao.getBookId(this);
        BookDataManager.getInstance().requestBookCatalog(
                22, bookId, this);

        BookDataManager.getInstance().requestUnitItem(
                31, bookId, this);

        BookDataManager.getInstance().requestBookIds(
                32, bookId, this);

        BookDataManager.getInstance().requestBookExists(
                34, bookId, this);
    }

    @Override
    public void onResult(int flag, Object result) {
        // The casts are unchecked, so each flag's result must really have the type its case casts
        // it to.
        switch (flag) {
            case 22:
                // A null list leaves the catalog without an adapter, so it shows no rows.
                List<CatalogItem> items = (List<CatalogItem>) result;
                if (items != null) {
                    BookCatalogAdapter adapter = new BookCatalogAdapter(items);
                    bookListView.setAdapter(adapter);
                }
                break;

            case 18:
                showBookList((List<Book>) result);
                break;

            case 31:
                // For a null book, no press request is sent and updateDownloadState never runs.
                // loadCount then stops at 2 at most, and the buttons keep the visibility the
                // layout gives them.
                bookInfo = (Book) result;
                if (bookInfo != null) {
                    requestUnitInfo();
                    updateDownloadState();
                }
                break;

            case 33:
                // bookInfo is non-null here, because this flag is requested only from
                // requestUnitInfo, which is called after bookInfo has been checked.
                unitInfo = (Press) result;
                if (unitInfo != null) {
                    pressNameText.setText(unitInfo.shortName);
                    bookNameText.setText(bookInfo.name);
                    int imageId = AppUtils.getBookCoverResId(bookInfo.bookId);
                    bookImage.setImageResource(imageId);
                } else {
                    com.kk.yingyu100.utils.LogUtils.logError();
                }
                break;

            case 32:
                List<String> words = (List<String>) result;
                // A null or empty list hides the word table button; one or more words shows it.
                if (words != null && words.size() > 0) {
                    hasWordTable = true;
                } else {
                    hasWordTable = false;
                }
                loadCount++;
                // Buttons are laid out once word table, grammar and download state have all arrived
                if (loadCount >= 3) {
                    updateButtonVisibility();
                }
                break;

            case 34:
                // The result is unboxed to a primitive boolean, so it must be a non-null Boolean.
                hasGrammar = (boolean) result;
                loadCount++;
                if (loadCount >= 3) {
                    updateButtonVisibility();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Counts the visible primary buttons, then fills the rest of the row with the update button
     * and the placeholder. INVISIBLE keeps a view's slot in the row, while GONE removes it.
     * Example: word table and grammar present and download absent gives count 2; the update button
     * is then shown if hasUpdate is set, and otherwise kept as an empty slot.
     */
    private void updateButtonVisibility() {
        int count = 0;
        if (hasWordTable) {
            count += 1;
            wordTableText.setVisibility(View.VISIBLE);
        } else {
            wordTableText.setVisibility(View.GONE);
        }

        if (hasGrammar) {
            count += 1;
            grammarText.setVisibility(View.VISIBLE);
        } else {
            grammarText.setVisibility(View.GONE);
        }

        if (hasDownload) {
            count += 1;
            downloadText.setVisibility(View.VISIBLE);
        } else {
            downloadText.setVisibility(View.GONE);
        }

        // A count of 3 means hasDownload is true, and updateDownloadState never sets hasUpdate at
        // the same time, so the update button has no slot.
        if (count == 3){
            updateText.setVisibility(View.GONE);
        }else if (count == 2) {
            if (hasUpdate) {
                updateText.setVisibility(View.VISIBLE);
            } else {
                updateText.setVisibility(View.INVISIBLE);
            }
        } else if (count == 1) {
            if (hasUpdate) {
                updateText.setVisibility(View.VISIBLE);
                placeholderText.setVisibility(View.INVISIBLE);
            } else {
                updateText.setVisibility(View.INVISIBLE);
                placeholderText.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no primary buttons, the placeholder's weight is raised to 2 so that it fills
            // the space of the missing buttons next to the update button. The cast requires the
            // placeholder's parent to be a LinearLayout.
            if (hasUpdate) {
                updateText.setVisibility(View.VISIBLE);
                placeholderText.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) placeholderText
                        .getLayoutParams();
                params.weight = 2;
                placeholderText.setLayoutParams(params);
            } else {
                updateText.setVisibility(View.INVISIBLE);
                placeholderText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The checks run in order and stop at the first match. A queued, active or deleting download
     * shows neither button. An existing dictionary file offers an update if needsUpdate or
     * hasNewVersion is true, and otherwise offers nothing. With no file, the download button is
     * offered. Example: the file exists, needsUpdate is false and hasNewVersion is true, so
     * hasDownload is false and hasUpdate is true.
     */
    private void updateDownloadState() {
        if (DownloadUtils.isQueued(bookInfo.resource)) {
            hasDownload = false;
            hasUpdate = false;
        } else if (DownloadUtils.isActive(bookInfo.resource)) {
            hasDownload = false;
            hasUpdate = false;
        } else if (DownloadUtils.isDictDeleting(bookInfo.resource)) {
            hasDownload = false;
            hasUpdate = false;
        } else if (DownloadUtils.hasDictFile(bookInfo.resource)) {
            if (DownloadUtils.needsUpdate(bookInfo.resource)) {
                hasDownload = false;
                hasUpdate = true;
            } else if (DownloadUtils.hasNewVersion(this, bookInfo.resource)){
                hasDownload = false;
                hasUpdate = true;
            } else {
                hasDownload = false;
                hasUpdate = false;
            }
        } else if (DownloadUtils.isFileComplete(this, bookInfo.resource)) {
            hasDownload = true;
            hasUpdate = false;
        } else {
            hasDownload = true;
            hasUpdate = false;
        }

        loadCount++;
        if (loadCount >= 3) {
            updateButtonVisibility();
        }
    }

    /**
     * Looks up the press by the book's pressId; the result returns as flag 33.
     */
    private void requestUnitInfo() {
        BookDataManager.getInstance().requestUnit(
                33, bookInfo.pressId, this);
    }

    /**
     * Handles flag 18, which showChooseBookView requests after it has created chooseBookView. The
     * view is added and filled with the book list only while the container is empty, so later
     * results do not add a second copy.
     */
    private void showBookList(final List<Book> books) {
        if (books == null || chooseBookView == null) {
            return;
        }
        if (chooseBookContainer.getChildCount() < 1) {
            chooseBookContainer.addView(chooseBookView, 0);
            chooseBookView.setBookInfo(books);
            // -1 is MATCH_PARENT, so the chooser fills the container in both directions.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            chooseBookView.setLayoutParams(params);
        }
        bookListView.setVisibility(View.GONE);
        chooseBookContainer.setVisibility(View.VISIBLE);
        switchBookText.setText(R.string.switch_book_more);
    }

    /**
     * Returns false when no book name is stored; otherwise it asks the DictionaryDb for that name
     * whether it is up to date.
     */
    private boolean isCurrentBookReady() {
        String bookName = BookUtils.getBookName(this);
        if (TextUtils.isEmpty(bookName)) {
            return false;
        }
        DictionaryDb dict = DictionaryDb.getInstance(bookName);
        return dict.isUpToDate();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(switchBookText)) {
            // The first tap shows the inline chooser; a tap while the chooser is visible opens the
            // full ChooseBookActivity instead.
            if (chooseBookContainer.getVisibility() == View.VISIBLE) {
                openChooseBook();
            } else {
                showChooseBookView();
            }
            Analytics.onEvent(this, "switch_book_click");
        } else if (v.equals(downloadText)) {
            // Needs both the press and the book to be loaded. Without the press level, the user
            // gets a toast and a press_level event is logged instead of a download.
            if (unitInfo != null & bookInfo != null) {
                if(AppUtils.hasPressLevel(BookCatalogActivity.this)){
                    if(unitInfo != null & bookInfo != null){
                        confirmDownload(bookInfo.resource);
                    }
                    Analytics.onEvent(this, "catalog_download_click");
                }else{
                    showToast(R.string.press_level_toast_download);
                    Analytics.onEventWithParam(this, "press_level", "level_key", "level_catalog_download");
                }
            }
            Analytics.onEvent(this, "catalog_download_click");
        } else if (v.equals(updateText)) {
            if (unitInfo != null & bookInfo != null) {
                if(AppUtils.hasPressLevel(BookCatalogActivity.this)){
                    if(unitInfo != null & bookInfo != null){
                        confirmUpdate(bookInfo.resource);
                    }
                    Analytics.onEvent(this, "catalog_download_click");
                }else{
                    showToast(R.string.press_level_toast_download);
                    Analytics.onEventWithParam(this, "press_level", "level_key", "level_catalog_download");
                }
            }
            Analytics.onEvent(this, "catalog_update_click");
        } else if (v.equals(wordTableText)) {
            startActivity(new Intent(this, BookWordActivity.class));
            Analytics.onEvent(this, "catalog_word_table_click");
        } else if (v.equals(grammarText)) {
            startActivity(new Intent(this, GrammarActivity.class));
            Analytics.onEvent(this, "catalog_grammar_click");
        }
    }

    /**
     * On mobile data, asks for confirmation and shows the size in whole megabytes: 52,428,800
     * bytes / 1024 / 1024 gives "50", and integer division turns 1,572,864 bytes into "1". On any
     * other connection the download starts at once, and with no connection a toast is shown.
     * Callers pass bookInfo.resource as bookId.
     */
    public void confirmDownload(String bookId) {
        if (NetworkUtil.isMobileConnected(this)) {
            showConfirmDialog(bookId, String.format(getResources().getString(R.string.all_book_mobiledata_book_package_download),
                    Long.toString(BookUtils.getMaxImageSize(bookId) / 1024 / 1024)), R.string.book_catalog_downloading_toast_text);
        } else if (NetworkUtil.isNetworkConnected(this)) {
            startBookDownload(bookId, R.string.book_catalog_downloading_toast_text);
        } else {
            Toast.makeText(this, R.string.all_book_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same three network cases as confirmDownload, with update wording for both the dialog and the
     * toast.
     */
    public void confirmUpdate(String bookId) {
        if (NetworkUtil.isMobileConnected(this)) {
            showConfirmDialog(bookId, String.format(getResources().getString(R.string.all_book_mobiledata_book_package_update), Long.toString(BookUtils.getMaxImageSize(bookId) / 1024 / 1024)), R.string.book_catalog_updating_toast_text);
        } else if (NetworkUtil.isNetworkConnected(this)) {
            startBookDownload(bookId, R.string.book_catalog_updating_toast_text);
        } else {
            Toast.makeText(this, R.string.all_book_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both listeners are given the dialog, and the OK listener also gets the bookId and toast id
     * that startBookDownload takes.
     */
    private void showConfirmDialog(String bookId, String message, int toastStringId) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setCancelText(R.string.no);
        dialog.setOkText(R.string.yes);
        dialog.setCancelListener(new CatalogDismissListener(this, dialog));
        dialog.setOkListener(new BookCatalogItemClickListener(this, bookId, toastStringId, dialog));
        dialog.show();
    }

    /**
     * Reads unitInfo and bookInfo for the prompt text, so both must be set before this is called.
     * If a download for this id is already active, it only shows the given toast, which carries
     * the downloading or updating text.
     */
    final void startBookDownload(String bookId, int toastStringId) {
        if (!DownloadUtils.isActive(bookId)) {
            if (AppUtils.canDownload(this, bookId)) {
                DownloadUtils.startDownload(this, bookId, false);
                showMessage(String.format(getResources().getString(R.string.book_catalog_download_prompt_words), unitInfo.name + bookInfo.name));
            }
        } else {
            showToast(toastStringId);
        }
    }

    /**
     * Opens ChooseBookActivity with the extra "from" set to 4.
     */
    private void openChooseBook() {
        Intent intent = new Intent(this, ChooseBookActivity.class);
        intent.putExtra("from", 4);
        startActivity(intent);
        Analytics.onEvent(this, "main_switch_other_book_click");
    }

    /**
     * Reverses showBookList and showChooseBookView: the catalog comes back and the switch text
     * returns to its default.
     */
    private void hideBookList() {
        chooseBookContainer.setVisibility(View.GONE);
        bookListView.setVisibility(View.VISIBLE);
        switchBookText.setText(R.string.switch_book);
    }

    /**
     * A container holding one child already has a chooser, so it is simply shown again. Otherwise
     * a new ChooseBookView is built and the related books are requested with flag 18; showBookList
     * puts the view in place when the result arrives.
     */
    private void showChooseBookView() {
        if (chooseBookContainer != null &&
                chooseBookContainer.getChildCount() == 1) {
            bookListView.setVisibility(View.GONE);
            chooseBookContainer.setVisibility(View.VISIBLE);
            switchBookText.setText(R.string.switch_book_more);
        } else {
            chooseBookView = new ChooseBookView(this);
            chooseBookView.setOnBookClickListener(bookClickListener);
            int bookId = SettingDao.getBookId(this);
            BookDataManager.getInstance().requestRelatedItems(
                    18, bookId, this);
        }
    }

    @Override
    public void onBackPressed() {
        // While the inline chooser is visible, back closes the chooser instead of the activity.
        if (chooseBookContainer != null && chooseBookContainer.getVisibility() == View.VISIBLE) {
            hideBookList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One catalog row. TYPE_TITLE rows are headings and cannot be clicked; other rows open the
     * page given by pageIndex and pageNumber.
     */
    public static class CatalogItem {
        public static final int TYPE_TITLE = 1;
        public static final int TYPE_PAGE = 2;

        public int type;
        public String name;
        public int pageIndex;
        public String pageNumber;

        public CatalogItem(int type, String name, int pageIndex, String pageNumber) {
            this.type = type;
            this.name = name;
            this.pageIndex = pageIndex;
            this.pageNumber = pageNumber;
        }
    }

    /**
     * An inner class, so it can use the activity's resources, showToast and the enclosing instance
     * for navigation.
     */
    private class BookCatalogAdapter extends BaseAdapter implements View.OnClickListener {

        private final List<CatalogItem> items;

        public BookCatalogAdapter(List<CatalogItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getCatalogItem(position);
        }

        public CatalogItem getCatalogItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogItem itemData = items.get(position);
            ViewHolder viewHolder;
            View catalogItem;
            // New rows are inflated for the current day or night mode. The ViewHolder stored as
            // the tag lets recycled rows skip the lookups and lets onClick find the row's item.
            if (convertView == null) {

                if (UiUtil.isDayMode(getApplicationContext())) {
                    catalogItem = View.inflate(getApplicationContext(), R.layout.view_item_book_catalog,
                            null);
                } else {
                    catalogItem = View.inflate(getApplicationContext(), R.layout.view_item_book_catalog_night,
                            null);
                }

                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) catalogItem.findViewById(R.id
                        .view_item_book_catalog_name);
                viewHolder.pageText = (TextView) catalogItem.findViewById(R.id
                        .view_item_book_catalog_page_name);
                catalogItem.setTag(viewHolder);

            } else {
                catalogItem = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The holder is null only if a recycled view carries no tag; that case is just logged.
            if (viewHolder != null) {
                viewHolder.item = itemData;
                viewHolder.nameText.setText(itemData.name);
                if (itemData.type == CatalogItem.TYPE_TITLE) {
                    // The listener is cleared because a recycled row may still hold the one set
                    // for a page row.
                    catalogItem.setOnClickListener(null);
                    viewHolder.pageText.setVisibility(View.GONE);

                    if(UiUtil.isDayMode(getApplicationContext())){
                        catalogItem.setBackgroundResource(R.color.white);
                        viewHolder.nameText.setTextColor(getResources().getColor(R.color.text_color));
                    }else{
                        catalogItem.setBackgroundResource(R.color.window_color_night);
                        viewHolder.nameText.setTextColor(getResources().getColor(R.color.text_color_night));
                    }
                } else {
                    // The whole row is clickable, and its page label is the page_text format
                    // filled with pageNumber.
                    catalogItem.setOnClickListener(this);
                    String page = getResources().getString(R.string.page_text);
                    String text = String.format(page, itemData.pageNumber);
                    viewHolder.pageText.setVisibility(View.VISIBLE);
                    viewHolder.pageText.setText(text);
                    if(UiUtil.isDayMode(getApplicationContext())){
                        catalogItem.setBackgroundResource(R.drawable.selector_button_white);
                        viewHolder.pageText.setTextColor(getResources().getColor(R.color.text_detail_color));
                        viewHolder.nameText.setTextColor(getResources().getColor(R.color.text_detail_color));
                    }else{
                        catalogItem.setBackgroundResource(R.drawable.selector_button_night);
                        viewHolder.pageText.setTextColor(getResources().getColor(R.color.text_detail_color_night));
                        viewHolder.nameText.setTextColor(getResources().getColor(R.color.text_detail_color_night));
                    }
                }
            } else {
                com.kk.yingyu100.utils.LogUtils.logError();
            }

            return catalogItem;
        }

        @Override
        public void onClick(View v) {
            // Depends on the tag set in getView. Because item is rebound each time getView runs, a
            // recycled row opens the page it currently shows.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            CatalogItem item = viewHolder.item;
            if (item != null) {
                // Without the press level, the page is not opened; a toast is shown and a
                // press_level event is logged instead.
                if(AppUtils.hasPressLevel(BookCatalogActivity.this)){
                    UiUtil.startPageWithNetCheck(BookCatalogActivity.this, item.pageIndex,
                            item.pageNumber, false);
                }else{
                    showToast(R.string.press_level_toast_page_activity);
                    Analytics.onEventWithParam(BookCatalogActivity.this, "press_level", "level_key",
                            "level_catalog_item");

                }

            } else {
                com.kk.yingyu100.utils.LogUtils.logError();
            }
        }

        /**
         * Caches a row's two text views and the item it currently shows, so rows can be recycled
         * and clicks resolved.
         */
        class ViewHolder {
            public TextView nameText;
            public TextView pageText;
            public CatalogItem item;
        }

    }
}
