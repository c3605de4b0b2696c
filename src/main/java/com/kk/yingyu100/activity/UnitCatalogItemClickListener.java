/*
 * Forwards a tap on a block in the catalog grid to handleItemClick on the activity behind the
 * given CatalogAdapter, passing the block's data.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.book.db.BlockDao;
import com.kk.yingyu100.view.GridLayout;

class UnitCatalogItemClickListener implements GridLayout.OnBlockClickListener {
    
    final UnitCatalogHeightActivity.CatalogAdapter adapter;
    
    UnitCatalogItemClickListener(UnitCatalogHeightActivity.CatalogAdapter a) {
        adapter = a;
    }
    
    @Override
    public void onBlockClick(View block, BlockDao.Block blockInfo) {
        adapter.activity.handleItemClick(blockInfo);
    }
}
