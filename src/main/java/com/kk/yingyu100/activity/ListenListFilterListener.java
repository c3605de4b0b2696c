/*
 * Applies a grade picked from the popup. With a book selected, it resets paging to the first page,
 * writes the grade onto that book, updates the grade label and reloads the list.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.view.GradePopupWindow;

class ListenListFilterListener implements GradePopupWindow.GradeSelectedListener {

    final ListenListActivity activity;

    ListenListFilterListener(ListenListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGradeSelected(int gradeId) {
        // With no selected book the pick is dropped, with no reload and no event.
        if (activity.selectedBook != null) {
            activity.currentPage = 1;
            activity.selectedBook.grade = gradeId;
            activity.updateGradeLabel();
            activity.loadList();
            // Grade ids 7, 8, 9 and 512 each log their own analytics event; any other id logs
            // none.
            switch (gradeId) {
            case 7:
                Analytics.onEvent(activity.getApplicationContext(), "listen_list_chuyi");
                break;
            case 8:
                Analytics.onEvent(activity.getApplicationContext(), "listen_list_chuer");
                break;
            case 9:
                Analytics.onEvent(activity.getApplicationContext(), "listen_list_chusan");
                break;
            case 512:
                Analytics.onEvent(activity.getApplicationContext(), "listen_list_high");
                break;
            }
        }
    }

}
