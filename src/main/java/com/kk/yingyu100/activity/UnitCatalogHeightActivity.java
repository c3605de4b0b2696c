/*
 * Shows the catalog of one unit as a list of section headings, group names and rows of block
 * buttons, in a day or night layout. The unit id and display mode come from intent extras. If
 * either ends up 0, the screen closes before any layout is set. Otherwise the views are bound and
 * BookDataManager is asked, under task id 21, for the unit's items. Those items arrive in onResult
 * and are shown through CatalogAdapter, which reads the shared items list. handleItemClick opens a
 * block's page when the press level allows it.
 */
package com.kk.yingyu100.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.BlockDao.Block;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.GridLayout;

import java.util.List;

public class UnitCatalogHeightActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback {
    // extras
    public static final String EXTRA_UNIT_ID = "unit_id";
    public static final String EXTRA_DISPLAY_MODE = "display_mode";
    // widgets
    private ListView listView;
    private Button backButton;
    // data
    private CatalogAdapter adapter;
    /**
     * Shared between onResult, which replaces it, and CatalogAdapter, which reads it on every
     * call. It stays null until the first result arrives.
     */
    private List<CatalogItem> items;
    private int unitId;
    private int displayMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取值
        unitId = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
        // getIntExtra also returns 0 when the extra was put as a string, so the string form is
        // tried next. A non-numeric string makes Integer.valueOf throw NumberFormatException.
        if (unitId == 0) {
            String unit = getIntent().getStringExtra(EXTRA_UNIT_ID);
            if (!TextUtils.isEmpty(unit)) {
                unitId = Integer.valueOf(unit);
            }
        }
        // A unit id of 0 after both reads counts as missing, so the activity finishes without
        // setting a layout.
        if (unitId == 0) {
            finish();
        } else {
            // display mode
            displayMode = getIntent().getIntExtra(EXTRA_DISPLAY_MODE, 0);
            if (displayMode == 0) {
                String mode = getIntent().getStringExtra(EXTRA_DISPLAY_MODE);
                if (!TextUtils.isEmpty(mode)) {
                    displayMode = Integer.valueOf(mode);
                }
            }
            // The display mode follows the same int-then-string rule, and 0 closes the screen the
            // same way.
            if (displayMode == 0) {
                finish();
            } else {
                // The display-mode setting picks between the normal layout and the night layout. The
                // view ids used in bindViews must exist in both layouts.
                if (UiUtil.isDayMode(this)) {
                    setContentView(R.layout.activity_unit_catalog_height);
                } else {
                    setContentView(R.layout.activity_unit_catalog_height_night);
                }
                // Views are bound before listeners are attached and before the load starts,
                // because onResult writes into listView.
                bindViews();
                bindListeners();
                loadCatalog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this,"unit_catalog_height_resume");
    }

    private void loadCatalog() {
        // Task id 21 must match the case in onResult. The result comes back to this activity
        // through TaskExecutor.ResultCallback.
        BookDataManager.getInstance().requestUnitHeights(21, unitId, this);
    }

    private void bindViews() {
        listView = findViewById(R.id.unit_catalog_height_listview);
        backButton = findViewById(R.id.unit_catalog_height_button_back);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onResult(int taskId, Object obj) {
        // Results are told apart by task id, and ids other than 21 are ignored.
        switch (taskId) {
            case 21:
                // Unchecked cast: the task is expected to deliver a List of CatalogItem. A null
                // result sets no adapter, so the list stays empty.
                items = (List<CatalogItem>) obj;
                if (items != null) {
                    // A fresh adapter is set for each result. It reads the items field directly,
                    // so it shows the latest list.
                    adapter = new CatalogAdapter();
                    listView.setAdapter(adapter);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handles a click on a block of the catalog.
     *
     * @param block
     */
    final void handleItemClick(Block block) {
        String bookName = BookUtils.getBookName(this);
        if (!TextUtils.isEmpty(bookName)) {
            // With a book name present, a null block only logs an error.
            if (block != null) {
                // A reached press level opens the block's page; otherwise a toast says it is
                // locked. A missing book name does nothing.
                if (!AppUtils.hasPressLevel(this)) {
                    showToast(R.string.press_level_toast_page_activity);
                    Analytics.onEventWithParam(this, "press_level", "level_key", "level_catalog_item");
                } else {
                    UiUtil.startPage(this, block.unitId, block.pageStart);
                }
            } else {
                LogUtils.logError();
            }
        }
    }

    class CatalogAdapter extends BaseAdapter {
        /**
         * The outer activity, kept so that holders of the adapter, such as the block click
         * listener built in buildBlocksView, can reach it.
         */
        final UnitCatalogHeightActivity activity = UnitCatalogHeightActivity.this;
        private LayoutInflater inflater;


        public CatalogAdapter() {
            inflater = getLayoutInflater();
        }


        @Override
        public int getCount() {
            // Safe to call only because the adapter exists only after onResult has set a non-null
            // list.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public CatalogItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row type picks which builder fills the row. Each builder reuses convertView only
            // when its root id matches that type's layout.
            CatalogItem item = getItemAt(position);
            View view = convertView;
            if (item.type == CatalogItem.TYPE_SECTION) {
                view = buildSectionView(view, item, position);
            } else if (item.type == CatalogItem.TYPE_GROUP) {
                view = buildGroupView(view, item);
            } else if (item.type == CatalogItem.TYPE_BLOCKS) {
                view = buildBlocksView(view, item);
            } else {
                LogUtils.logError();
            }
            return view;
        }

        private View buildBlocksView(View view, CatalogItem item) {
            // A recycled view is kept only if its root carries the blocks-row id, which both day
            // and night blocks layouts must set. Otherwise a new row is inflated for the current
            // mode, with no parent, so the root's layout parameters are not taken from the list.
            if (view != null && R.id.view_item_unit_catalog_child_id == view.getId()) {
            } else {
                if (UiUtil.isDayMode(getApplicationContext())) {
                    view = inflater.inflate(R.layout.view_item_unit_catalog_blocks, null);
                } else {
                    view = inflater.inflate(R.layout.view_item_unit_catalog_blocks_night, null);
                }
            }
            ImageView cutLine = view.findViewById(R.id.im_child_cut_line);
            GridLayout line1 = view.findViewById(R.id.line_child_content);
            // The row's block list goes to the custom grid, and a new click listener wrapping this
            // adapter is attached on every bind.
            line1.setValues(item.blocks);
            line1.setOnBlockBtnClickListener(new UnitCatalogItemClickListener(this));
            return view;
        }

        private View buildGroupView(View view, CatalogItem item) {
            // Same reuse rule as the blocks row, keyed on the group-name root id.
            if (view != null && R.id.view_item_unit_catalog_group_name_id == view.getId()) {
            } else {
                if (UiUtil.isDayMode(getApplicationContext())) {
                    view = inflater.inflate(R.layout.view_item_unit_catalog_group_name, null);
                } else {
                    view = inflater.inflate(R.layout.view_item_unit_catalog_group_name_night, null);
                }
            }
            TextView groupText = view.findViewById(R.id.tv_chlid_name);
            groupText.setText(item.text);
            return view;
        }

        private View buildSectionView(View view, CatalogItem item, int position) {
            // Same reuse rule, keyed on the section-name root id.
            if (view != null && R.id.view_item_unit_catalog_section_name_id == view.getId()) {
            } else {
                if (UiUtil.isDayMode(getApplicationContext())) {
                    view = inflater.inflate(R.layout.view_item_unit_catalog_section_name, null);
                } else {
                    view = inflater.inflate(R.layout.view_item_unit_catalog_section_name_night, null);
                }
            }
            TextView sectionText = view.findViewById(R.id.tv_group_name);
            ImageView cutLineView = view.findViewById(R.id.im_cut_line_id);
            // The divider above a section is hidden only in the first row, so the list does not
            // open with a line. Both branches set visibility because a recycled view may carry
            // either state.
            if (position == 0) {
                cutLineView.setVisibility(View.GONE);
            } else {
                cutLineView.setVisibility(View.VISIBLE);
            }
            sectionText.setText(item.text);
            return view;
        }
    }

    /**
     * One row of the catalog list, whose type is one of the three TYPE constants. Section and
     * group rows use text, while blocks rows use blocks. The field not set by the chosen
     * constructor stays null.
     */
    public static class CatalogItem {
        public static final int TYPE_SECTION = 1;
        public static final int TYPE_GROUP = 2;
        public static final int TYPE_BLOCKS = 3;
        public int type;
        public String text;
        public List<Block> blocks;

        public CatalogItem(int type, List<Block> blocks) {
            this.type = type;
            this.blocks = blocks;
        }

        public CatalogItem(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }
}
