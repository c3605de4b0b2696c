/*
 * Keeps the activity's selection in step with one row's checkbox. A checked box adds the row's
 * item and an unchecked one removes it, and the delete button is shown only while the selection is
 * not empty.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.CheckBox;

import com.kk.yingyu100.provider.DownloadListenDb;

class ListenManagerItemCheckListener implements View.OnClickListener {

    final ListenManagerActivity.ListenExpandableAdapter adapter;

    final DownloadListenDb.DownloadListenItem item;

    ListenManagerItemCheckListener(ListenManagerActivity.ListenExpandableAdapter a, DownloadListenDb.DownloadListenItem item) {
        this.adapter = a;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be a CheckBox; the platform has already toggled it when onClick
        // runs, so isChecked gives the new state.
        CheckBox checkBox = (CheckBox)v;
        if (checkBox.isChecked()) {
            adapter.activity.selectedItems.add(item);
        }
        else {
            adapter.activity.selectedItems.remove(item);
        }
        if (adapter.activity.selectedItems.size() > 0) {
            adapter.activity.deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            adapter.activity.deleteButton.setVisibility(View.GONE);
        }
    }

}
