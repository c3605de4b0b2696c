/*
 * Lists downloaded listening items in one expandable group, lets the user enter an edit mode to
 * tick items, and deletes the ticked ones from the database and from local storage. Loading and
 * deleting both go through AsyncDictDatabase with this activity as the callback, and onDataBack
 * routes each result by its action code: 29 for the query that fills items, 30 for the delete
 * result. The adapter reads the shared items list, selectedItems set and editMode flag directly at
 * bind time, so any change to them must be followed by notifyDataSetChanged. A true delete result
 * triggers removeSelectedItems, which removes audio files, list entries and the selection in that
 * order.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.provider.AsyncDictDatabase;
import com.kk.yingyu100.provider.AsyncWorker;
import com.kk.yingyu100.provider.DownloadListenDb.DownloadListenItem;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ListenDetailInfoRequest;
import com.kk.yingyu100.utils.net.LruCacheImageLoader;
import com.kk.yingyu100.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListenManagerActivity extends BaseActivity implements OnClickListener, AsyncWorker.DataCallback {
    private ExpandableListView listView;
    /**
     * Hidden on cancel and after a successful delete; nothing in this class makes it visible.
     */
    Button deleteButton;
    private Button backButton;
    private TextView editButton, cancelButton;
    private View emptyView;

    /**
     * Rows of the list; replaced wholesale by the query result and pruned in place by
     * removeSelectedItems.
     */
    List<DownloadListenItem> items;
    /**
     * Items ticked in edit mode; as a HashSet, membership and removal depend on
     * DownloadListenItem's equals and hashCode, as does items.remove in removeSelectedItems.
     */
    Set<DownloadListenItem> selectedItems;
    /**
     * When true, rows and the group header show checkboxes in place of their left margin; row taps
     * still open the detail screen.
     */
    private boolean editMode;
    private ListenExpandableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before listeners are bound, and loadData runs last because its
        // callback touches those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_book_manager);
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "listen_manager_resume");
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void loadData() {
        // Both collections are created before the asynchronous query, so clicks and callbacks find
        // non-null collections while results are pending.
        selectedItems = new HashSet<DownloadListenItem>();
        items = new ArrayList<DownloadListenItem>();
        // The action code 29 is echoed back and matched in onDataBack.
        AsyncDictDatabase.getInstance(this).queryAll(29, this, this);
    }

    private void initViews() {

        backButton = (Button) findViewById(R.id.listen_manager_btn_back);
        listView = (ExpandableListView) findViewById(R.id.listen_manager_lv_meadia_datas);
        deleteButton = (Button) findViewById(R.id.listen_manager_btn_delete);
        editButton = (TextView) findViewById(R.id.listen_manager_tv_edit);
        cancelButton = (TextView) findViewById(R.id.listen_manager_tv_cancel);
        emptyView = findViewById(R.id.listen_iv_empty);
        // The night palette is applied whenever day mode is off; the same check gates the
        // night colours in the adapter rows.
        if (!UiUtil.isDayMode(this)) {
            ((View) findViewById(R.id.listen_managee_root)).setBackgroundColor(getResources().getColor(R.color.btn_color_default_night));
            ((View) findViewById(R.id.listen_book_bar)).setBackgroundResource(R.color.window_bar_bg_night_color);
            ((TextView)findViewById(R.id.listen_manager_title)).setTextColor(getResources().getColor(R.color.window_bar_text_color_night));
            backButton.setBackgroundResource(R.drawable.selector_title_back_night);
        }
        listView.setEmptyView(emptyView);
        listView.setOnGroupClickListener(new ListenManagerGroupClickListener(this));
    }

    @Override
    public void onDataBack(int action, Object data) {
        switch (action) {
        case 29:
            // Unchecked cast of the query result; a null result leaves items null and the views
            // untouched.
            items = (List<DownloadListenItem>) data;
            if (items != null) {
                showList();
            }
            break;
        case 30:
            // Action 30 carries a Boolean for whether the database delete succeeded; only then are
            // files and rows removed, so a failed delete keeps the list matching the database.
            boolean delete = (Boolean) data;
            if (delete) {
                removeSelectedItems();
            }
            break;

        default:
            break;
        }
    }

    private void showList() {
        // With no items only the empty view shows and both edit controls are hidden; otherwise a
        // fresh adapter is set.
        if (items.size() == 0) {
            cancelButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            adapter = new ListenExpandableAdapter();
            listView.setAdapter(adapter);
            // Group 0 is the only group, since getGroupCount returns 1 whenever items exist, so
            // expanding it shows every item.
            listView.expandGroup(0);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(deleteButton)) {
            confirmDelete();
            Analytics.onEvent(this, "listen_manager_delete_click");
        } else if (v.equals(cancelButton)) {
            // Leaving edit mode drops the selection, so a later edit session starts with nothing
            // ticked.
            editButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editMode = false;
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            Analytics.onEvent(this, "listen_manager_cancel_click");
        } else if (v.equals(editButton)) {
            // Entering edit mode keeps any existing selection and redraws so rows show checkboxes;
            // the delete button's visibility is not changed here.
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            editMode = true;
            adapter.notifyDataSetChanged();
            Analytics.onEvent(this, "listen_manager_edit_click");
        }
    }

    private void confirmDelete() {
        // Texts and listeners are paired by slot: the OK button shows "no" and gets the cancel
        // listener, the cancel button shows "yes" and gets the delete listener; keep each text
        // with its listener when editing.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.listen_manager_delete_dialog_content);
        dialog.setOkText(R.string.no);
        dialog.setCancelText(R.string.yes);
        dialog.setCancelListener(new ListenManagerDeleteClickListener(this, dialog));
        dialog.setOkListener(new ListenManagerCancelClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Sends the whole selected set to the database under action 30; with a null or empty selection
     * nothing is sent, so no callback follows.
     */
    final void deleteSelectedFromDb() {
        if (selectedItems != null && selectedItems.size() > 0) {
            AsyncDictDatabase.getInstance(this).deleteItems(30, this,
                    selectedItems, this);
        }
    }

    private void removeSelectedItems() {
        // Files are deleted while selectedItems still holds the rows, and the set is cleared only
        // after the list has been pruned by it.
        deleteListenFiles(selectedItems);
        for (DownloadListenItem item : selectedItems) {
            items.remove(item);
        }
        selectedItems.clear();
        deleteButton.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // When the list empties the cancel button hides, while editMode stays as it was and the
        // adapter reports zero groups.
        if (items.size() == 0) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void deleteListenFiles(Set<DownloadListenItem> selectedItems) {
        if (selectedItems != null) {
            for (DownloadListenItem item : selectedItems) {
                // Skips null items and items with an empty audio path; each remaining path is
                // passed to ListenDetailInfoRequest for removal.
                if (item != null && !TextUtils.isEmpty(item.audio)) {
                    ListenDetailInfoRequest.deleteListenFile(this, item.audio);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Presents items as a single group whose children are the items; it keeps no copy and reads
     * the activity's fields each time a view is bound.
     */
    class ListenExpandableAdapter extends BaseExpandableListAdapter implements OnClickListener {

        private final RequestQueue requestQueue;
        final ListenManagerActivity activity = ListenManagerActivity.this;

        public ListenExpandableAdapter() {
            // Volley queue from the application context, used to load the cover images.
            requestQueue = VolleyQueues.getQueue(getApplicationContext());
        }

        @Override
        public int getGroupCount() {
            // One group when there are items, none otherwise, so the child methods can ignore
            // groupPosition.
            return items.size() > 0 ? 1 : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return items.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift after deletions, so they are declared unstable.
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a new header on every call.
            convertView = View.inflate(getApplicationContext(), R.layout.view_item_listen_manager_group, null);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_group_listen);
            View margin = (View) convertView.findViewById(R.id.margin_group_listen);
            TextView textName = (TextView) convertView.findViewById(R.id.tv_group_name);
            if(!UiUtil.isDayMode(ListenManagerActivity.this)){
                convertView.setBackgroundColor(getResources().getColor(R.color.cut_block_color_night));
                textName.setTextColor(getResources().getColor(R.color.text_detail_color_night));
            }
            // A new select-all listener, given this adapter, is attached at each bind.
            checkBox.setOnClickListener(new ListenManagerSelectAllListener(this));

            if (editMode) {
                margin.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                textName.setText(R.string.select_all);
                // The select-all box shows checked as soon as any item is selected, not only when
                // all are; with one of three ticked it is checked.
                if (selectedItems.size() > 0) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                margin.setVisibility(View.VISIBLE);
                textName.setText(R.string.local_listen);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // Reuses convertView only when it is an item row; otherwise a new row and holder are
            // built, and night colours are applied only at this point, staying with the row as it
            // is recycled.
            if (convertView == null || convertView.getId() != R.id.listen_manger_item_root) {
                convertView = View.inflate(getApplicationContext(), R.layout.view_item_listen_manager, null);
                ItemViewHolder holder = new ItemViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_listen_manager);
                holder.marginView = (View) convertView.findViewById(R.id.margin_listen_manager);
                holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.ic_cover_listen_manager_item);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_listen_manager);
                holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail_listen_manager);
                View cutLine=(View) convertView.findViewById(R.id.cut_line_listen_manager);
                if(!UiUtil.isDayMode(ListenManagerActivity.this)){
                    cutLine.setBackgroundColor(getResources().getColor(R.color.cut_line_color_night));
                    ((TextView) convertView.findViewById(R.id.tv_detail_name_listen_manager)).setTextColor(getResources().getColor(R.color.text_detail_color_night));
                    holder.nameText.setTextColor(getResources().getColor(R.color.text_color_night));
                    holder.detailText.setTextColor(getResources().getColor(R.color.text_detail_color_night));
                }
                // The row's click goes to this adapter, which reads the holder tag to find the
                // item to open.
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            }

            final ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            final DownloadListenItem item = items.get(childPosition);
            // Storing the current item in the holder lets onClick open the right item after the
            // row is recycled for another position.
            holder.item = item;
            holder.nameText.setText(item.name);
            holder.detailText.setText(item.title);
            holder.coverImage.setImageUrl(item.cover, LruCacheImageLoader.getInstance(requestQueue).getImageLoader());
            if (editMode) {
                holder.marginView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                if (selectedItems.contains(item)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                // A new check listener bound to this item is attached at every bind, replacing the
                // one for the row's previous item.
                holder.checkBox.setOnClickListener(new ListenManagerItemCheckListener(this, item));
            } else {
                // Outside edit mode the checkbox is hidden and the margin takes its place.
                holder.checkBox.setVisibility(View.GONE);
                holder.marginView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; taps reach the row's own click listener instead.
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void onClick(View v) {
            // The tag is set at inflation; the null checks skip views that carry no holder or
            // item.
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            if (holder != null && holder.item != null) {
                openDetail(holder.item);
            }
        }

        private void openDetail(DownloadListenItem item) {
            // Passes the audio path, name and infoId as extras to the detail screen.
            Intent details = new Intent(ListenManagerActivity.this, ListenDetailActivity.class);
            details.putExtra("audio_url", item.audio);
            details.putExtra("title", item.name);
            details.putExtra("id", item.infoId);
            startActivity(details);
        }

    }

    /**
     * Caches a row's child views and the item it currently shows, stored as the row's tag.
     */
    private class ItemViewHolder {
        public CheckBox checkBox;
        public View marginView;
        public NetworkImageView coverImage;
        public TextView nameText;
        public TextView detailText;
        public DownloadListenItem item;
    }

}
