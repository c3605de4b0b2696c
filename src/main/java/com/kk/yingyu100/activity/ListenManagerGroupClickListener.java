/*
 * Group click handler for the manager's expandable list. It always returns true, which marks each
 * group click as handled, so the list does not expand or collapse the group itself.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.ExpandableListView;

class ListenManagerGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final ListenManagerActivity activity;

    ListenManagerGroupClickListener(ListenManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
    
}
