/*
 * Shows the storage locations in a dialog and reports the user's choice. PathAdapter renders each
 * StoragePath with its last path segment and its available and total size. It marks the path that
 * matches the setting stored through SettingDao and records that path as selectedPath. Tapping a
 * row closes the dialog. A writable choice is passed to OnPathSelectedListener together with the
 * recorded path, and a read-only one opens a ConfirmDialog instead. Nothing happens on a tap if no
 * listener is set.
 */
package com.kk.yingyu100.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.StorageInfo.StoragePath;
import com.kk.yingyu100.utils.UiUtil;

import java.util.List;

public class SdcardPathDialog implements AdapterView.OnItemClickListener {
    private Context context;
    private Dialog dialog;
    private ListView listView;
    /**
     * Shared with the adapter, which reads it on every getCount and getView; the constructor
     * stores the caller's list as is.
     */
    List<StoragePath> paths;
    /**
     * Starts empty and is set only while rows are bound, so it holds the stored path once that row
     * has been drawn and stays empty if no listed path matches.
     */
    private String selectedPath;
    private OnPathSelectedListener listener;

    private PathAdapter adapter;
    private class PathAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * These fields hold the views of the row currently being bound and are overwritten on each
         * getView.
         */
        private TextView pathText, usageText;
        private ImageView chooseIcon;

        public PathAdapter() {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // The layout is chosen by the same UiUtil.isDayMode check the dialog uses,
                // so rows and dialog always use the matching variant. A recycled view keeps the
                // variant it was first inflated with.
                if(UiUtil.isDayMode(context)) {
                    convertView = inflater.inflate(R.layout.view_item_sdcard, null);
                } else {
                    convertView = inflater.inflate(R.layout.view_item_sdcard_night, null);
                }
            }
            pathText = (TextView) convertView.findViewById(R.id.text_sdcard_path);
            usageText = (TextView) convertView.findViewById(R.id.text_usage_info);
            chooseIcon = (ImageView) convertView.findViewById(R.id.image_choose);

            StoragePath item = paths.get(position);
            String path = item.path;
            // Example: "/storage/sdcard1" shows as "sdcard1"; a path ending in "/" gives an empty
            // name, and a path with no "/" shows in full.
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            pathText.setText(name);
            // The format string receives the available size first and the total size second.
            String usage = String.format(context.getResources().getString(R.string.sdcard_avail_size_dialog),
                    AppUtils.formatSize(item.availableSize, 1), AppUtils.formatSize(item.totalSize, 1));
            usageText.setText(usage);

            // The stored path is read again for every row bound, so the mark follows the saved
            // setting rather than the last tap.
            if(SettingDao.getSdcardPath(context).equals(path)) {
                selectedPath = path;
                chooseIcon.setBackgroundResource(R.drawable.fontsize_bg_night);
            } else {
                // Resource 0 clears the background, which a recycled row needs because it may
                // still carry the mark.
                chooseIcon.setBackgroundResource(0);
            }

            return convertView;
        }

    }

    public SdcardPathDialog(Context context, List<StoragePath> paths) {
        this.context = context;
        this.paths = paths;
        selectedPath = "";
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(UiUtil.isDayMode(context)) {
            dialog.setContentView(R.layout.dialog_download_path_popup);
        } else {
            dialog.setContentView(R.layout.dialog_download_path_popup_night);
        }
        // The adapter is created here but attached to the list only in show().
        adapter = new PathAdapter();
    }

    public void show() {
        listView = (ListView) dialog.findViewById(R.id.list_container);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnPathSelectedListener(OnPathSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,
            long id) {
        // The picker closes before the choice is checked, so a read-only pick leaves only the
        // ConfirmDialog on screen.
        dialog.dismiss();

        if(listener != null) {
            StoragePath item = paths.get(position);
            if(!item.writable) {
                // This local shadows the dialog field; DismissClickListener closes this
                // ConfirmDialog, not the picker.
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(R.string.sdcard_cannot_write);
                dialog.setShowCancel(false);
                dialog.setOkText(R.string.ok);
                dialog.setOkListener(new DismissClickListener(this, dialog));
                dialog.show();
            } else {
                String selected = item.path;
                // Passes the previously recorded path, which is empty if its row was never drawn,
                // and the tapped path; the two are equal when the current location is tapped
                // again.
                listener.onPathSelected(selectedPath, selected);
                // Counted only for writable picks that reach the listener.
                Analytics.onEvent(context, "download_storage_path_update_count");
            }
        }
    }

    public interface OnPathSelectedListener {
        public void onPathSelected(String origin, String current);
    }

}
