/*
 * Shows a list of Block items as a vertical stack of horizontal rows, four cells per row, each
 * with the block's name and an optional horn icon. setValues reuses rows and cells from earlier
 * calls, adds rows only when the list needs more, and hides surplus rows instead of removing them.
 * Each cell keeps its Block as its view tag, and a click passes that tag to the listener.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.book.db.BlockDao.Block;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class GridLayout extends LinearLayout {

    private Context blockContext;

    /**
     * Cells in the order they were added, row by row, so index i sits in row i / columnCount,
     * column i % columnCount; the list only grows.
     */
    private List<BlockView> blockViews;

    private int columnCount = 4;
    private OnBlockClickListener blockClickListener;

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        blockContext = context;
        setOrientation(LinearLayout.VERTICAL);
        blockViews = new ArrayList<BlockView>();
    }

    public void setOnBlockBtnClickListener(OnBlockClickListener listener) {
        blockClickListener = listener;
    }

    /**
     * A null or empty list logs the stack, gives blockCount 0 and sets every existing row to GONE.
     */
    public void setValues(List<Block> list) {
        if (list == null || list.size() == 0) {
            LogUtils.logStack();
        }
        // INVISIBLE rather than GONE lets the unused slots of a partly filled last row keep their
        // share of width, so filled cells match the size of those in full rows.
        for (BlockView blockView : blockViews) {
            blockView.setVisibility(View.INVISIBLE);
        }
        int blockCount = list == null ? 0 : list.size();
        // Ceiling division: 6 blocks give 6 / 4 = 1, plus one for the remainder 2, so 2 rows, with
        // cells 6 and 7 left invisible.
        int rowCount = blockCount / columnCount;
        rowCount += (blockCount % columnCount > 0) ? 1 : 0;
        int oldRowCount = getChildCount();
        // Rows hidden by an earlier shorter list are shown again when this list needs them.
        for (int i = 0; i < rowCount && i < oldRowCount; i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        // New cells are appended to blockViews in the order they enter each row, which keeps the
        // index mapping used below.
        if (rowCount > oldRowCount) {
            for (int i = oldRowCount; i < rowCount; i++) {
                LinearLayout rowLayout = new LinearLayout(blockContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLayout.setLayoutParams(params);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < columnCount; j++) {
                    BlockView blockView = createBlock();
                    blockViews.add(blockView);
                    rowLayout.addView(blockView);
                }
                addView(rowLayout);
            }
        } else if (rowCount < oldRowCount) {
            // GONE rows take no height, yet their cells stay in blockViews for a later, longer
            // list.
            for (int i = rowCount; i < oldRowCount; i++) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
        // The tag is the Block later handed to the click listener; the horn shows only when the
        // block has a non-empty audio URI and at least one sentence.
        for (int i = 0; i < blockCount; i++) {
            blockViews.get(i).setLabel(list.get(i).name);
            blockViews.get(i).setVisibility(View.VISIBLE);
            blockViews.get(i).setTag(list.get(i));
            Block block = list.get(i);
            if (!TextUtils.isEmpty(block.audioUri)
                    && block.sentences != null
                    && block.sentences.length > 0) {
                blockViews.get(i).setHornVisible(true);
            } else {
                blockViews.get(i).setHornVisible(false);
            }
        }
    }

    private BlockView createBlock() {
        return new BlockView(blockContext);
    }

    /**
     * Zero width with weight 1 makes the cells of a row split its width equally; the horn sits
     * left of the label.
     */
    private class BlockView extends LinearLayout implements OnClickListener {

        private TextView label;
        private ImageView hornIcon;

        public BlockView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);
            int margin = blockContext.getResources().getDimensionPixelSize(R.dimen.unit_catalog_height_block_margin);
            params.setMargins(margin, margin, margin, margin);
            setLayoutParams(params);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            // The background is picked once, at construction, so cells already built keep it if
            // the mode changes.
            if (UiUtil.isDayMode(blockContext)) {
                setBackgroundResource(R.drawable.selector_unit_catalog_block_bg);
            } else {
                setBackgroundResource(R.drawable.selector_unit_catalog_block_bg_night);
            }
            setVisibility(View.INVISIBLE);
            hornIcon = new ImageView(blockContext);
            hornIcon.setBackgroundResource(R.drawable.horn);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, blockContext.getResources()
                    .getDimensionPixelSize(R.dimen.unit_catalog_height_block_margin), 0);
            hornIcon.setLayoutParams(params);
            addView(hornIcon);
            label = new TextView(blockContext);
            int textSize = blockContext.getResources().getDimensionPixelSize(R.dimen.unit_catalog_height_block_text_size);
            // The dimension is already in pixels, so it is applied as pixels rather than scaled
            // again as sp.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setTextColor(blockContext.getResources().getColor(R.color.text_detail_color));
            label.setGravity(Gravity.CENTER);
            addView(label);
            setOnClickListener(this);
        }

        public void setLabel(String str) {
            label.setText(str);
        }

        public void setHornVisible(boolean visible) {
            if (visible) {
                hornIcon.setVisibility(View.VISIBLE);
            } else {
                hornIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Cells whose tag was never set by setValues ignore clicks, as do all cells while no
         * listener is set.
         */
        @Override
        public void onClick(View v) {
            Block block = (Block) v.getTag();
            if (block != null) {
                if (blockClickListener != null) {
                    blockClickListener.onBlockClick(v, block);
                }
            }
        }
    }

    public interface OnBlockClickListener {

        public void onBlockClick(View v, Block block);
    }
}
