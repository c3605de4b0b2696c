/*
 * Fills one page of the unit catalog pager once that page's block list has loaded. For request
 * code 12 and a non-null list, it builds a UnitBlockAdapter, caches it in the activity's
 * blockAdapters under the page position and attaches it to that page's ListView. Other request
 * codes and null lists are ignored.
 */
package com.kk.yingyu100.activity;

import android.widget.ListView;

import com.kk.yingyu100.data.TaskExecutor;

import java.util.List;

class UnitCatalogDataListener implements TaskExecutor.ResultCallback {
    
    final UnitCatalogActivity.BlockPagerAdapter pagerAdapter;
    final int position;
    final ListView listView;
    
    UnitCatalogDataListener(UnitCatalogActivity.BlockPagerAdapter blockPagerAdapter, int pPosition, ListView pListView) {
        pagerAdapter = blockPagerAdapter;
        position = pPosition;
        listView = pListView;
    }
    
    @Override
    public void onResult(int requestCode, Object result) {
        if (requestCode == 12) {
            List blocks = (List) result;
            if (blocks != null) {
                // Creating the inner class needs the enclosing activity instance, which is reached
                // through the pager adapter.
                UnitCatalogActivity.UnitBlockAdapter adapter = pagerAdapter.activity.new UnitBlockAdapter(blocks);
                pagerAdapter.activity.blockAdapters.put(position, adapter);
                listView.setAdapter(adapter);
            }
        }
    }
}
