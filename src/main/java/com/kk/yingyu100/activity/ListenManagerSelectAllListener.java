/*
 * Select-all checkbox handler: checking adds every item of the activity to the selection and shows
 * the delete button, while unchecking removes them all and hides it. The adapter is then told to
 * redraw so the rows can follow.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.CheckBox;

class ListenManagerSelectAllListener implements View.OnClickListener {

    final ListenManagerActivity.ListenExpandableAdapter adapter;

    ListenManagerSelectAllListener(ListenManagerActivity.ListenExpandableAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox)v;
        if (checkBox.isChecked()) {
            adapter.activity.selectedItems.addAll(adapter.activity.items);
            adapter.activity.deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            adapter.activity.selectedItems.removeAll(adapter.activity.items);
            adapter.activity.deleteButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

}
