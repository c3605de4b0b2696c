/*
 * Shows the words of one book unit as swipeable cards, with a slide-in catalog for picking another
 * unit. Start-up reads the unit id and asks BookDataManager for the book's catalog (task 26). When
 * the catalog arrives, onResult selects the matching unit and requests its words (task 25). When
 * the words arrive, the cards are refilled and the pager jumps to the first card. Each newly
 * primary card plays its audio. Local broadcasts carrying a unit and word either move to that word
 * or switch units. currentUnitId, unitList and catalogItems are the shared state that the adapters
 * and callbacks read.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.book.db.BookWordQuery;
import com.kk.yingyu100.book.db.UnitDao;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.WordCardView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WordCardsActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback {

    private Button backButton;
    private TextView unitTitleText;
    private TextView itemCounterText;
    private ViewPager cardPager;

    private LinearLayout catalogLayout;
    private ListView catalogList;
    private ImageView catalogCloseButton;
    private ImageView catalogMaskView;
    View catalogMaskLayout;

    private List<BookWordQuery.WordRecord> unitList;
    private CardPagerAdapter cardAdapter;

    private List<UnitDao.UnitInfo> catalogItems;
    private CatalogAdapter catalogAdapter;

    private int currentCardIndex = -1;

    private int currentUnitId;
    private final static int PAGE_SCROLL_SETTLING = 2;
    private final static int MAX_DELAY_MS = 1000;
    private boolean atPageEdge;
    private CardDetailReceiver unitReceiver;
    public static final String UNIT_ID_EXTRA = "unit_id";
    /**
     * Reset to 0 every time the pager reports a primary item.
     */
    int playbackOffset;
    /**
     * The card the pager last made primary; it stays null until then, which keeps the volume
     * dialog disabled.
     */
    WordCardView currentCard;
    private final ViewPager.OnPageChangeListener pageChangeListener = new WordCardsPageChangeListener(this);
    Handler handler = new WordCardsAutoPlayHandler(this);
    /**
     * Slides the catalog in horizontally from 70% of its own width to its resting place, with no
     * vertical movement.
     */
    Animation slideInAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.7f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);
    /**
     * Reverse of slideInAnimation: moves the catalog from its resting place to 70% of its width.
     */
    Animation slideOutAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.7f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is first read as an int; 0 means it was absent or zero, so a string form is tried
        // next.
        currentUnitId = getIntent().getIntExtra(UNIT_ID_EXTRA, 0);
        // the unit id may also arrive as a string extra
        if (currentUnitId == 0) {
            String id = getIntent().getStringExtra(UNIT_ID_EXTRA);
            if (!TextUtils.isEmpty(id)) {
                // A non-numeric string makes Integer.valueOf throw NumberFormatException here.
                currentUnitId = Integer.valueOf(id);
            }
        }

        setContentView(R.layout.activity_word_cards);
        // Views must be bound before listeners and adapters use them, and the adapters start the
        // catalog load, so this order matters.
        initViews();
        initListeners();
        initAdapters();
        registerUnitReceiver();
        showVolumeDialog();
    }

    private void initViews() {
        cardPager = (ViewPager) findViewById(R.id.word_cards_viewpager);
        backButton = (Button) findViewById(R.id.word_card_btn_back);
        itemCounterText = (TextView) findViewById(R.id.word_card_item_num);
        unitTitleText = (TextView) findViewById(R.id.word_card_unit);
        catalogLayout = (LinearLayout) findViewById(R.id.line_catalog);
        catalogList = (ListView) findViewById(R.id.catalog_listveiw);
        catalogCloseButton = (ImageView) findViewById(R.id.catalog_close);
        catalogMaskView = (ImageView) findViewById(R.id.catalog_mengcheng);
        catalogMaskLayout = findViewById(R.id.line_catalog_mengceng);
        // In night mode, the bar, list, divider, title and counter colors and the back button
        // background are swapped for their night resources.
        if (!UiUtil.isDayMode(this)) {
            findViewById(R.id.word_cards_root).setBackgroundResource(R.color.window_color_night);
            findViewById(R.id.word_card_bar).setBackgroundResource(R.color.window_bar_bg_night_color);
            findViewById(R.id.catalog_list_line).setBackgroundResource(R.color.window_color_night);
            findViewById(R.id.catalog_cut_line).setBackgroundResource(R.color.cut_line_color_night);
            ((TextView) findViewById(R.id.catalog_title)).setTextColor(getResources().getColor(R.color.text_color_night));
            itemCounterText.setTextColor(getResources().getColor(R.color.text_detail_color_night));
            backButton.setBackgroundResource(R.drawable.selector_title_back_night);
            ((TextView) findViewById(R.id.word_card_title)).setTextColor(getResources().getColor(R.color.window_bar_text_color_night));
        }
    }

    private void initListeners() {
        updateCounterOnLoad();
        cardPager.setOnPageChangeListener(pageChangeListener);
        backButton.setOnClickListener(this);
        unitTitleText.setOnClickListener(this);
        catalogCloseButton.setOnClickListener(this);
        catalogMaskView.setOnClickListener(this);
    }

    @Override
    protected boolean isVolumeDialogEnabled() {
        // True only while a card is primary and currently playing.
        return currentCard == null ? false : currentCard.isPlaying();
    }

    private void initAdapters() {
        // Both lists start empty so the adapters report zero items until the data tasks finish.
        unitList = new ArrayList<BookWordQuery.WordRecord>();
        cardAdapter = new CardPagerAdapter();
        cardPager.setAdapter(cardAdapter);

        catalogItems = new ArrayList<UnitDao.UnitInfo>();
        catalogAdapter = new CatalogAdapter();
        catalogList.setAdapter(catalogAdapter);
        loadCatalog();
    }

    private void loadWords(int unitId) {
        // Task id 25 routes the word list back to onResult.
        BookDataManager.getInstance().requestCatalogEntries(25, unitId, 124L, this);
    }

    private void loadCatalog() {
        int bookId = SettingDao.getBookId(this);
        // Uses the book id saved in SettingDao; task id 26 routes the catalog back to onResult.
        BookDataManager.getInstance().requestFilteredBooks(26, bookId, 3L, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "word_card_resume");
    }

    @Override
    protected void onDestroy() {
        unregisterUnitReceiver();
        // Removing all callbacks and messages stops pending handler work; setting the field to
        // null then makes later uses skip it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(unitTitleText)) {
            showCatalog();
            Analytics.onEvent(this, "word_card_catalog_clikc");
        } else if (view.equals(catalogCloseButton) || view.equals(catalogMaskView)) {
            hideCatalog();
        }
    }

    private void showCatalog() {
        catalogMaskLayout.setVisibility(View.VISIBLE);
        // Both slide animations run for 200 ms.
        slideInAnimation.setDuration(200);
        catalogLayout.startAnimation(slideInAnimation);
        catalogLayout.setVisibility(View.VISIBLE);
    }

    private void hideCatalog() {
        slideOutAnimation.setDuration(200);
        catalogLayout.startAnimation(slideOutAnimation);
        // The layout is hidden immediately, so the slide-out plays on a view that is already set
        // to gone.
        catalogLayout.setVisibility(View.GONE);
        slideOutAnimation.setAnimationListener(new CatalogHideListener(this));
    }

    @Override
    public void onResult(int taskOrder, Object data) {
        switch (taskOrder) {
            case 26:
                // An empty or null catalog stops the chain here, so no words are requested.
                catalogItems = (List<UnitDao.UnitInfo>) data;
                if (catalogItems != null && catalogItems.size() > 0) {
                    catalogAdapter.notifyDataSetChanged();
                    selectCurrentUnit();
                    loadWords(currentUnitId);
                }
                break;
            case 25:
                unitList = (List<BookWordQuery.WordRecord>) data;
                if (unitList != null) {
                    cardAdapter.notifyDataSetChanged();
                    // Jumping to card 0 without animation and showing "1/N" resets the view for
                    // the new unit; for 12 words the counter reads "1/12".
                    cardPager.setCurrentItem(0, false);
                    updateItemCounter(0);
                }
                break;
            default:
                LogUtils.logUnknownTask(taskOrder);
                break;
        }
    }

    /**
     * Finds the catalog row whose id matches currentUnitId, updates the title and list selection
     * to it, and returns its index. If no row matches, row 0 is used and currentUnitId is
     * overwritten with its id; for example, a start-up id of 0 falls back to the first unit.
     */
    private int selectCurrentUnit() {
        int i = 0;
        int selected = 0;
        int size = catalogItems.size();
        for (i = 0; i < size; i++) {
            if (catalogItems.get(i).id == currentUnitId) {
                selected = i;
                break;
            }
        }
        // With an empty catalog nothing is updated and 0 is returned.
        if (size > 0) {
            unitTitleText.setText(BookWordDetailSlideActivity.trimAfterDot(catalogItems.get(selected).name));
            catalogList.setSelection(selected);
            currentUnitId = catalogItems.get(selected).id;
        }
        return selected;
    }

    /**
     * Clears the counter until the unit's words have loaded.
     */
    private void updateCounterOnLoad() {
        itemCounterText.setText("");
    }

    final void updateItemCounter(int position) {
        // The counter is left unchanged when there are no cards; position 4 of 12 shows "5/12".
        if (cardAdapter.getCount() > 0) {
            String text = (position + 1) + "/" + cardAdapter.getCount();
            itemCounterText.setText(text);
        }

    }

    /**
     * Shows a toast when the user drags at the first or last card and the pager settles nowhere.
     * SETTLING sets atPageEdge, and DRAGGING clears it. Reaching IDLE with the flag still clear
     * means the drag moved no page, so on the last card the end toast appears, and on the first
     * card the start toast appears. With a single card, both toasts appear. The flag is set again
     * on IDLE so later idle reports stay quiet.
     */
    public void onPageStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_SETTLING:
                atPageEdge = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                atPageEdge = false;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                if (cardPager.getCurrentItem() == cardPager.getAdapter().getCount() - 1) {
                    if (!atPageEdge) {
                        showMessage(getString(R.string.word_card_end_toast_text));
                    }
                }
                if (cardPager.getCurrentItem() == 0) {
                    if (!atPageEdge) {
                        showMessage(getString(R.string.word_card_start_toast_text));
                    }
                }
                atPageEdge = true;
            default:
                break;
        }

    }

    private void registerUnitReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only local broadcasts with this action reach the receiver, and the same action is
        // checked again in onReceive.
        filter.addAction("com.kk.yingyu100k.action.broadcast_word_detail");
        unitReceiver = new CardDetailReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(unitReceiver, filter);
    }

    private void unregisterUnitReceiver() {
        if (unitReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unitReceiver);
        }
    }

    /**
     * Changes to the given unit: selectCurrentUnit updates the title and selection (falling back
     * to the first unit if the id is unknown), the words are requested, and the catalog rows are
     * redrawn to move the highlight.
     */
    private void switchToUnit(int unitId) {
        currentUnitId = unitId;
        selectCurrentUnit();
        loadWords(currentUnitId);
        if (catalogAdapter != null) {
            catalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first card whose word equals the given one; an empty word or no
     * match yields 0, the first card.
     */
    private int findWordIndex(String word) {
        int position = 0;
        if (!TextUtils.isEmpty(word)) {
            int currentCount = unitList.size();
            for (int i = 0; i < currentCount; i++) {
                if (word.equals(unitList.get(i).word)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private class CardDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.yingyu100k.action.broadcast_word_detail")) {
                // A missing unit id defaults to 0, which normally differs from the current unit
                // and so triggers a switch.
                int unitId = intent.getIntExtra("param_word_detail_unit_id",
                        0);
                String word = intent.getStringExtra("param_word_detail_word");
                // For the same unit only the pager moves, with a smooth scroll; for another unit
                // the new words must load first.
                if (unitId == currentUnitId) {
                    int wordIndex = findWordIndex(word);
                    cardPager.setCurrentItem(wordIndex);
                } else {
                    switchToUnit(unitId);
                }
            }
        }
    }

    /**
     * Feeds WordCardView pages from unitList, recycles removed cards, and starts audio on each
     * newly primary card.
     */
    class CardPagerAdapter extends PagerAdapter {
        final WordCardsActivity activity = WordCardsActivity.this;
        /**
         * Cards removed by destroyItem are kept here and reused by instantiateItem before any new
         * card is created.
         */
        private LinkedList<WordCardView> recycledCards = null;

        public CardPagerAdapter() {
            super();
            recycledCards = new LinkedList<WordCardView>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            WordCardView card = (WordCardView) object;
            // The card is cleared before it is queued for reuse, so a reused card starts without
            // its old content.
            card.clear();
            container.removeView(card);
            recycledCards.add(card);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            // Reads unitList directly, so the count follows whichever list onResult last stored.
            return unitList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WordCardView card;
            if (recycledCards.size() == 0) {
                card = new WordCardView(WordCardsActivity.this);
            } else {
                card = recycledCards.removeFirst();
            }
            // Binds the word record at this position whether the card is new or recycled.
            card.setUnitInfo(unitList.get(position));
            container.addView(card);
            return card;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so a restored pager starts from the current data.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly for the same page. The index check ensures that
            // audio starts only once per newly shown card, and it stays unchanged while
            // currentCard is null.
            playbackOffset = 0;
            if (currentCardIndex != position) {
                currentCard = (WordCardView) object;
                if (currentCard != null) {
                    currentCard.setOnPlayCompleteListener(playCompleteListener);
                    currentCard.playAudio();
                    currentCardIndex = position;
                }
            }
        }

        WordCardView.OnPlayCompleteListener playCompleteListener = new WordCardsAutoPlayCallback(this);

        private int pendingNotifyCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Sets the counter to the new word count, for example 12, before the pager asks for
            // item positions.
            pendingNotifyCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * fixed viewPager notifyDataSetCHanged
         */
        @Override
        public int getItemPosition(Object object) {
            // While the counter is above zero, each call returns POSITION_NONE and lowers it by
            // one, so the pages already shown are destroyed and rebuilt from the new unitList;
            // after that, the default answer applies.
            if (pendingNotifyCount > 0) {
                pendingNotifyCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }

    private class CatalogAdapter extends BaseAdapter implements View.OnClickListener {

        private final LayoutInflater inflater;

        public CatalogAdapter() {
            super();
            // The inflater is fetched once here.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return catalogItems.size();
        }

        @Override
        public Object getItem(int position) {
            return catalogItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by their position in catalogItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnitDao.UnitInfo item = catalogItems.get(position);
            // The click listener is attached only when a row is first inflated; the tag set below
            // on each bind tells onClick which unit the row now shows.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.view_item_card_catalog, null);
                if (!UiUtil.isDayMode(getApplicationContext())) {
                    convertView.setBackgroundResource(R.drawable.selector_button_default_night);
                    convertView.findViewById(R.id.card_catalog_cut_line).setBackgroundResource(R.color.cut_line_color_night);
                }
                convertView.setOnClickListener(this);
            }
            ImageView isSelectedImage = (ImageView) convertView.findViewById(R.id.card_catalog_selected_image);
            TextView unitNameView = (TextView) convertView.findViewById(R.id.card_catalog_unit_name);
            // The current unit gets the check image and the highlight color; other rows use the
            // day or night detail color.
            if (item.id == currentUnitId) {
                isSelectedImage.setVisibility(View.VISIBLE);
                unitNameView.setTextColor(getResources().getColor(R.color.main_section_item_color_1));
            } else {
                isSelectedImage.setVisibility(View.GONE);
                if (UiUtil.isDayMode(getApplicationContext())) {
                    unitNameView.setTextColor(getResources().getColor(R.color.text_detail_color));
                } else {
                    unitNameView.setTextColor(getResources().getColor(R.color.text_detail_color_night));
                }
            }
            unitNameView.setText(BookWordDetailSlideActivity.trimAfterDot(item.name));
            convertView.setTag(item);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // Takes the unit from the row's tag, makes it current, reloads its words, redraws the
            // catalog highlight and slides the catalog out.
            UnitDao.UnitInfo info = (UnitDao.UnitInfo) view.getTag();
            currentUnitId = info.id;
            unitTitleText.setText(BookWordDetailSlideActivity.trimAfterDot(info.name));
            // currentCardIndex receives the unit's catalog index, which is not a card position.
            currentCardIndex = selectCurrentUnit();
            loadWords(currentUnitId);
            if (catalogAdapter != null) {
                catalogAdapter.notifyDataSetChanged();
            }
            hideCatalog();
        }
    }

}
