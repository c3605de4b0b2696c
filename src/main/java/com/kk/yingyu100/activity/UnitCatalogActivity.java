/*
 * Shows a unit's catalog as swipeable pages, one per section, where each page is a list of group
 * headers and blocks. onCreate requires nonzero unit id and display mode extras, then asks
 * BookDataManager for the unit; onResult builds the pager once the unit has sections. Each page's
 * list either gets the adapter cached in blockAdapters for its position or has its section
 * requested through a UnitCatalogDataListener. Tapping a block opens its page, unless the book
 * name is empty or the level check fails.
 */
package com.kk.yingyu100.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor.ResultCallback;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.BlockDao.Block;
import com.kk.yingyu100.book.db.UnitDao.SectionInfo;
import com.kk.yingyu100.book.db.UnitDao.UnitInfo;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.ViewPagerIndicator;

import java.util.LinkedList;
import java.util.List;

/**
 * Receives the unit through onResult under request code 12.
 */
public class UnitCatalogActivity extends BaseActivity implements View.OnClickListener,ResultCallback {
	/**
	 * 单元的ID。
	 */
	public static final String KEY_UNIT_ID="unit_id";
	
	/**
	 * 目录的显示模式。
	 */
	public static final String KEY_DISPLAY_MODE="display_mode";
	
	
	private BlockPagerAdapter pagerAdapter;

	private Button backButton;
	
	private ViewPager blockPager;
	private ViewPagerIndicator pagerIndicator;

	private UnitInfo unitData;

    /**
     * Block adapters keyed by pager position, created fresh in loadUnitData; instantiateItem uses
     * an entry when one is present.
     */
    SparseArray<UnitBlockAdapter> blockAdapters;
	
    /** 单元ID。 */
    private int unitId;
    
    /**
     * 目录显示的模式。
     */
    private int displayMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The unit id may come as an int or as a numeric string, and 0 means it is absent; in that
		// case the activity finishes without setting a layout.
		unitId=getIntent().getIntExtra(KEY_UNIT_ID, 0);
		if( unitId==0){
			String unitIdStr=getIntent().getStringExtra(KEY_UNIT_ID);
			if( !TextUtils.isEmpty(unitIdStr)){
				unitId=Integer.valueOf(unitIdStr);
			}
		}
		if( unitId==0){
			finish();
		}else{
			// The display mode is read the same way and must also be nonzero, or the activity
			// finishes.
			displayMode=getIntent().getIntExtra(KEY_DISPLAY_MODE,0);
			if( displayMode==0){
				String displayModeStr=getIntent().getStringExtra(KEY_DISPLAY_MODE);
				if( !TextUtils.isEmpty(displayModeStr)){
					displayMode=Integer.valueOf(displayModeStr);
				}
			}
			if( displayMode==0){
				finish();
			}else{
		        if (UiUtil.isDayMode(this)) {
		            setContentView(R.layout.activity_unit_catalog);
		        } else {
		            setContentView(R.layout.activity_unit_catalog_night);
		        }
				initViews();
				loadUnitData();
			}
		}

	}
	
    @Override
    protected void onResume() {
    	super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "unit_catalog_resume");
    }

	private void initViews() {
		backButton=(Button) findViewById(R.id.block_button_back);
		pagerIndicator=(ViewPagerIndicator) findViewById(R.id.view_block_indicator);
		blockPager=(ViewPager) findViewById(R.id.vp_block);
		backButton.setOnClickListener(this);
	}
	
	
	
	private void loadUnitData(){
		blockAdapters=new SparseArray<UnitBlockAdapter>();
		// Request code 12 comes back in onResult, which switches on the same number.
		BookDataManager.getInstance().requestBook(12, unitId, 217L, this);
	}
	

	@Override
	public void onResult(int requestCode, Object receivedData) {
		switch (requestCode) {
		case 12:{
			unitData=(UnitInfo) receivedData;
			// The pager is set up only for a unit with at least one section; otherwise no adapter
			// is attached and the pager stays empty.
			if (unitData != null && unitData.sections != null && unitData.sections.length != 0) {
				setupPager();
			}
		}
			break;

		default:
			break;
		}
		
	}

	private void setupPager() {
		pagerAdapter=new BlockPagerAdapter();
		blockPager.setAdapter(pagerAdapter);
		pagerIndicator.setViewPager(blockPager);
	}

	class BlockPagerAdapter extends PagerAdapter {
		final UnitCatalogActivity activity = UnitCatalogActivity.this;
		/**
		 * Page views removed by destroyItem; instantiateItem takes them from the front before
		 * inflating new ones.
		 */
		private LinkedList<View> recycledViews;

		public BlockPagerAdapter() {
			recycledViews = new LinkedList<View>();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			SectionInfo section= unitData.sections[position];
			// The subsection name is preferred, and an empty one falls back to the section name.
			return TextUtils.isEmpty(section.subSectionName) ? section.sectionName: section.subSectionName;
		}

		@Override
		public int getCount() {
			return unitData.sections.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view itself is the key object, which matches the identity check in
			// isViewFromObject.
			View recyleView = (View) object;
			container.removeView(recyleView);
			recycledViews.add(recyleView);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View bookwordContent;
			// Reuses a recycled page when one exists. The cached adapter for this position is set
			// at once; otherwise the section's list is requested, and the listener gets this
			// adapter, the position and the list view.
			if (recycledViews.size() == 0) {
				bookwordContent = View.inflate(getApplicationContext(),R.layout.view_bookword_content, null);
			} else {
				bookwordContent = recycledViews.removeFirst();
			}
			final ListView wordListView = (ListView) bookwordContent.findViewById(R.id.lv_bookword_content);
			final UnitBlockAdapter blockAdapter=blockAdapters.get(position);
			SectionInfo section= unitData.sections[position];

			if (blockAdapter == null) {
				BookDataManager.getInstance().requestUnitList(
						12,
						section.sectionId, 29715L, new UnitCatalogDataListener(this, position, wordListView));
			} else {
				wordListView.setAdapter(blockAdapter);
			}
			container.addView(bookwordContent);
			return bookwordContent;
		}
	}

	/**
	 * Lists a section's catalog items: group rows are plain headers, and block rows open a page
	 * when tapped.
	 */
	class UnitBlockAdapter extends BaseAdapter implements View.OnClickListener {

		private List<CatalogItem> blocks;

		public UnitBlockAdapter(List<CatalogItem> blocks) {
			this.blocks = blocks;
		}

		@Override
		public int getCount() {
			return blocks.size();
		}

		@Override
		public Object getItem(int position) {
			return getBlock(position);
		}

		public CatalogItem getBlock(int position) {
			return blocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatalogItem block = blocks.get(position);
			if (block.type == CatalogItem.TYPE_BLOCK) {
				convertView = createBlockView(position, convertView,block.block);
			} else if(block.type == CatalogItem.TYPE_GROUP) {
				convertView = createGroupView(position, convertView,block.title);
			}else{
				LogUtils.logUnknownType(block.type);
			}
			return convertView;
		}

		private View createGroupView(int position, View convertView, String title) {
			// Group rows are inflated every time and never reused, and clearing the listener keeps
			// them from reacting to taps.
			convertView=View.inflate(getApplicationContext(),R.layout.view_item_block_group, null);
			TextView nameView=(TextView) convertView.findViewById(R.id.view_item_block_group_name);
			nameView.setText(title);
			convertView.setOnClickListener(null);
			return convertView;
		}

		private View createBlockView(int position, View convertView,Block block) {
			BlockViewHolder holder=null;
			if (convertView != null && convertView.getId() == R.id.view_item_block_id) { // 如果子View不为空，同时子View的ID也是期望的ID。
				holder=(BlockViewHolder) convertView.getTag();
			}
			else{
				// 子View为空或者子View的ID不是期望的ID，需要重新获取一个新的对象。
				if (UiUtil.isDayMode(getApplicationContext())) {
					convertView=View.inflate(getApplicationContext(),R.layout.view_item_block, null);
				} else {
					convertView=View.inflate(getApplicationContext(),R.layout.view_item_block_night, null);
				}
				holder=new BlockViewHolder();
				holder.nameView=(TextView) convertView.findViewById(R.id.view_item_block_name);
				holder.signView=(ImageView) convertView.findViewById(R.id.view_item_block_sign);
				convertView.setTag(holder);
			}
            // For a reused row, the holder comes from the view's tag set when the row was first
            // inflated.
            if (holder == null) {
                LogUtils.logUnexpected();
            } else {
            	holder.block = block;
                // The sign and the normal text colour are shown only for a block with an audio URI
                // and at least one sentence; otherwise the sign is made invisible, keeping its
                // space, and the name uses the other colour.
                if (TextUtils.isEmpty(block.audioUri) || block.sentences == null || block.sentences.length == 0) {
                	holder.signView.setVisibility(View.INVISIBLE);
                	holder.nameView.setTextColor(getResources().getColor(R.color.word_detail_shiyin_text_color));
                } else {
                	holder.signView.setVisibility(View.VISIBLE);
                	holder.nameView.setTextColor(getResources().getColor(R.color.text_detail_color));
                }
                holder.nameView.setText(block.name);
                // The adapter handles the click and finds the block through the holder in the
                // view's tag.
                convertView.setOnClickListener(this);
            }
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Clicks do nothing unless a book name is set. When the level is locked, a toast is
			// shown and the event is logged; otherwise the block's page opens.
			if (!TextUtils.isEmpty(BookUtils.getBookName(UnitCatalogActivity.this))) {
                BlockViewHolder holder = (BlockViewHolder) v.getTag();
                if (holder == null) {
                    LogUtils.logUnexpected();
                } else if (holder.block != null) {
                	if(!AppUtils.hasPressLevel(UnitCatalogActivity.this)){

                        showToast(R.string.press_level_toast_page_activity);
                        Analytics.onEventWithParam(UnitCatalogActivity.this, "press_level", "level_key", "level_catalog_item");
                	} else {
                		// Opens at the block's unit and starting page.
                		UiUtil.startPage(UnitCatalogActivity.this, holder.block.unitId, holder.block.pageStart);
                	}
                }else{
                	LogUtils.logUnexpected();
                }
			}
		}

		class BlockViewHolder {
			public TextView nameView;
			public ImageView signView;
			public Block block;
		}

	}

	/**
	 * One catalog row: a TYPE_GROUP header built from a title, or a TYPE_BLOCK built from a block;
	 * the field the constructor doesn't take stays null.
	 */
	public static class CatalogItem {
		public static final int TYPE_GROUP = 1;
		public static final int TYPE_BLOCK = 2;

		public int type;
		public Block block;
		public String title;
		
		public CatalogItem(int type, String title) {
			this.type = type;
			this.title = title;
		}

		public CatalogItem(int type, Block block) {
			this.type = type;
			this.block = block;
		}
	}

	@Override
	public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
	}

}
