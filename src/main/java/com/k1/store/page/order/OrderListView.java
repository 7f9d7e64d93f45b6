/*
 * Shows the user's orders in a ListView whose inner OrderAdapter binds rows, handles clicks and
 * long clicks, and records the visible range from scroll callbacks. In normal mode a row tap opens
 * the order detail page and eligible orders show an evaluate button; in selectable mode taps
 * toggle each order's selected flag and keep mCount, which is reported to SelectedListener. Each
 * bound row starts a LoadImage that fetches up to nine goods images and tiles them into one cached
 * thumbnail on the main thread. New data arrives through updata, which swaps the list on the main
 * thread.
 */
package com.k1.store.page.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.LoginCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.obj.Order;
import com.k1.store.page.evaluate.EvaluateConfig;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.NetUtils;
import com.k1.store.utils.Res;
import com.k1.store.utils.TipsUtils;

import java.util.ArrayList;
import java.util.List;

import k1.frame.PageActivity;
import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;

/**
 * 订单列表
 * 
 */

public class OrderListView extends ListView
{
	
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	private OrderAdapter mAdapter;
	private LongClickListener mLongClickListener;
	/**
	 * Replaced by reference in updata; getCount tolerates null but getItem does not.
	 */
	private List<Order> mOrderList = new ArrayList<Order>();
	private boolean mSelectable;
	/**
	 * Number of selected orders in select mode; reset to zero by setSelectable and selectAll and
	 * moved by one per row tap.
	 */
	private int mCount;
	private SelectedListener mSelectedListener;
	/**
	 * Written by onScroll together with mVisibleItemCount; LoadImage reads both to decide whether
	 * its row is still on screen.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Obtained on first use by a LoadImage.
	 */
	private ImageUtils mImageUtils;

	
	public OrderListView(Context context)
	{
		super(context);
		setId(Res.id.myorder_list);
		setBackgroundColor(Color.WHITE);
		mContext = context;
		// Main-looper handler so updata and finished image loads touch views on the UI thread
		// whichever thread calls them.
		mHandler = new Handler(mContext.getMainLooper());
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapter = new OrderAdapter();
		setAdapter(mAdapter);
		// The adapter also serves as scroll listener to record the visible range.
		setOnScrollListener(mAdapter);
		setSelector(R.drawable.item_seletor);
		setBackgroundColor(Color.WHITE);
		setDivider(null);
	}
	
	/**
	 * 设置列表项目长按监听
	 * 
	 * @param l 
	 */
	public void setItemLongClickListener(LongClickListener l)
	{
		mLongClickListener = l;
	}
	
	public void setSelectedListener(SelectedListener l)
	{
		mSelectedListener = l;
	}
	
	/**
	 * 设置订单可选模式
	 * 
	 * @param selectable 是否可以选择
	 */
	public void setSelectable(boolean selectable)
	{
		// Clearing every order's flag keeps the zero count true after switching modes.
		mCount = 0;
		mSelectable = selectable;
		for(Order o : mOrderList)
		{
			o.setSelected(false);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/** 
	 * @return 是否可选模式
	 */
	public boolean isSelectable()
	{
		return mSelectable;
	}
	
	/**
	 * 全部选中订单
	 */
	public void selectAll()
	{
		mCount = 0;
		mSelectable = true;
		// Each flag is inverted, not set to true, and mCount recounted: with 3 orders of which 1
		// is selected, the result is 2 selected and a reported count of 2; calling again with all
		// selected reports 0.
		for(Order o : mOrderList)
		{
			o.setSelected(!o.isSelected());
			if(o.isSelected())
			{
				mCount += 1;
			}
		}
		
		if(mSelectedListener != null)
		{
			mSelectedListener.selectedCount(mCount);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 更新订单列表
	 * 
	 * @param list 订单列表
	 */
	public void updata(final List<Order> list)
	{
		 mHandler.post(new Runnable()
		 {
			
			@Override
			public void run()
			{
				// The caller's list is held by reference, so its later changes show on the next
				// redraw.
				mOrderList = list;
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 跳转到订单详情
	 * 
	 * @param order 当前订单
	 */
	private void gotoOrderDetail(Order order)
	{
		// Opens only when connected; uid comes from the login cache and order_id is the order's
		// osn, with both payment flags false.
		if(NetUtils.getInstence().isConnect())
		{
			String uid = LoginCache.getInstence(mContext).getUser().getUid();
			String order_id = order.getOsn();
			Bundle b = new Bundle();
			b.putString("uid", uid);
			b.putString("order_id", order_id);
			b.putBoolean("alipay", false);
			b.putBoolean("wxmpay", false);
			PageActivity.open(getContext(), OrderDetailConfig.class, b);
		}
		else
		{
			TipsUtils.showToast(mContext, R.string.toast_connect_faild);
		}
	}
	
	/**
	 * 加载订单图片
	 */
	class LoadImage implements LoadCompleteListener
	{

		private int size;
		private int position;
		private int height;
		private int width;
		private Bitmap bitmap;
		private Canvas canvas;
		private ArrayList<Bitmap> bitmaps;
		private ImageView image;
		private String key;
		private int count;
		
		public LoadImage(int pos, String[] ids, ImageView iv)
		{
			position = pos;
			height = Density.getInstence(mContext).dip2px(60);
			width = height;
			// At most nine images are used; 5 to 9 are tiled 3x3, 2 to 4 tiled 2x2, and 0 or 1
			// fill the whole square.
			count = ids.length <= 9 ? ids.length : 9;
			
			image = iv;
			bitmaps = new ArrayList<Bitmap>();
			if(mImageUtils == null)
			{
				mImageUtils = ImageUtils.getInstence(mContext);
			}
			
			if(count >= 5)
			{
				size = 3;
			}
			else if(count >= 2)
			{
				size = 2;
			}
			else
			{
				size = 1;
			}
			
			// The cache key joins every id, including any past the ninth.
			StringBuffer sb = new StringBuffer();
			for(String id : ids)
			{
				sb.append(id);
			}
			
			// On a cache hit the bitmap is set at once and no loads start, so complete and
			// setImage never run for this loader.
			Bitmap bitmap = mImageUtils.getImageCache(sb.toString());
			if(bitmap != null)
			{
				iv.setImageBitmap(bitmap);
			}
			else
			{
				key = sb.toString();
				
				// Each load reports through complete; with no ids nothing is requested and the row
				// keeps its cleared image.
				for(int i = 0; i < count; i++)
				{
					mImageUtils.loadImage(ids[i], 1, this);
				}
			}
		}
		
		@Override
		public void complete(Object obj)
		{
			// Non-bitmap results are dropped, so bitmaps only reaches count if every load returns
			// a bitmap; tiles follow arrival order, not the order of ids.
			if(obj instanceof Bitmap)
			{
				Bitmap b = (Bitmap)obj;
				bitmaps.add(b);
				// Drawing waits for all count bitmaps, then moves to the main thread.
				if(bitmaps.size() == count)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							setImage();
						}
					});
				}
			}
		}
		
		private void setImage()
		{
			for(int i = 0; i < count; i++)
			{
				Bitmap b = bitmaps.get(i);
				// The 60dp square ARGB_4444 target and its canvas are made on first use.
				if(canvas == null)
				{
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
					canvas = new Canvas(bitmap);
				}
				
				// Tile size is the side divided by size: if 60dp is 180px and size is 3, tiles are
				// 60px and image 4 lands at column 4%3=1, row 4/3=1, rect (60,60,120,120).
				int w1 = bitmap.getWidth() / size;
				int h1 = bitmap.getHeight() / size;
				Rect r1 = new Rect(0, 0, w1, h1);
				r1.offset(i % size * w1, 0);
				int off = i / size * h1;
				r1.offset(0, off);
				canvas.drawBitmap(b, null, r1, null);
			}
			// Cached under the joined id key so a later bind of the same goods hits the cache in
			// the constructor.
			mImageUtils.putImageCache(key, bitmap);
			
			// The row may have scrolled away and its ImageView been reused for another order, so
			// the image is only set while the position is still on screen; it stays cached
			// either way.
			if(isVisible(position))
			{
				image.setImageBitmap(bitmap);
			}
		}
		
		private boolean isVisible(int position)
		{
			// The upper bound is exclusive: the row just past the last visible row is not shown.
			return ((position >= mFirstVisibleItem) && (position < (mFirstVisibleItem + mVisibleItemCount)));
		}
	}
	
	class OrderAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener, OnScrollListener
	{

		@Override
		public int getCount()
		{
			return (mOrderList == null ? 0 : mOrderList.size());
		}

		@Override
		public Object getItem(int position)
		{
			return mOrderList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.myorder_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.goods);
				holder.time = (TextView) convertView.findViewById(R.id.create_time);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.osn = (TextView) convertView.findViewById(R.id.osn);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.evaluate = (Button) convertView.findViewById(R.id.evaluate);
				holder.select = (ImageView) convertView.findViewById(R.id.selected);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// onClick and onLongClick read the row position back from this view id.
			convertView.setId(position);
			convertView.setOnClickListener(this);
			
			// Rows are recycled, so the long-click listener is cleared whenever select mode is on
			// or no listener is set.
			if(mLongClickListener != null && !mSelectable)
			{
				convertView.setOnLongClickListener(this);
			}
			else
			{
				convertView.setOnLongClickListener(null);
			}
			
			Order order = (Order)getItem(position);
			holder.time.setText(order.getTimeFormat(order.getCreateTime()+"000"));
			holder.status.setText("状态 : "+order.getoStatus());
			holder.osn.setText("订单 : "+order.getOsn());
			holder.price.setText("￥ "+order.getFinalTotal());
			if(mSelectable)
			{
				holder.evaluate.setVisibility(View.GONE);
				holder.select.setVisibility(View.VISIBLE);
				
				boolean selected = order.isSelected();
				if(!selected)
				{
					holder.select.setImageResource(R.drawable.unselected);
				}
				else
				{
					holder.select.setImageResource(R.drawable.selected);
				}
			}
			else
			{
				holder.select.setVisibility(View.GONE);
				holder.evaluate.setVisibility(View.VISIBLE);
				// The button shows only when isSuccess is "4" and the order has no evaluation; the
				// order rides in the tag for onClick.
				if(order.getIsSuccess().equals("4") && (order.getEvaluate() == null))
				{
					holder.evaluate.setVisibility(View.VISIBLE);
					holder.evaluate.setOnClickListener(this);
					holder.evaluate.setTag(order);
				}
				else
				{
					holder.evaluate.setVisibility(View.GONE);
					holder.evaluate.setTag(null);
				}
			}
			
			// Cleared first so a recycled row does not show the previous order's thumbnail while
			// loading.
			holder.image.setImageBitmap(null);
			List<Order.Goods> goodlist = order.getGoodsList();
			int size = goodlist.size();
			List<String> ids = new ArrayList<>();
			// Goods without an image are skipped, so the grid size counts only goods that have
			// images.
			for(int i = 0; i < size; i++)
			{
				String image = goodlist.get(i).getImage();
				if(image != null)
				{
					ids.add(goodlist.get(i).getImage());
				}
			}
			
			// A loader is made on every bind; if the row scrolls off before it finishes, the
			// result is cached but not shown.
			new LoadImage(position, ids.toArray(new String[ids.size()]), holder.image);
			
			return convertView;
		}

		@Override
		public void onClick(View v)
		{
			// Evaluate clicks carry the order in their tag; all other clicks come from rows whose
			// id is the position.
			if(v.getId() == R.id.evaluate)
			{
				Order order = (Order) v.getTag();
				
				Bundle b = new Bundle();
				b.putString("uid", order.getUid());
				b.putString("oid", order.getOid());
				
				List<Order.Goods> glist = order.getGoodsList();
				ArrayList<CharSequence> idlist = new ArrayList<CharSequence>();
				for(int k = 0; k < glist.size(); k++)
				{
					Order.Goods goods = glist.get(k);
					String goodsid = goods.getGoodsid();
					idlist.add(goodsid);
				}
				// The goods ids go in under "list", with uid and oid beside them.
				b.putCharSequenceArrayList("list", idlist);
				
				PageActivity.open(getContext(), EvaluateConfig.class, b);
				
			}
			else
			{
				int position = v.getId();
				Order order = (Order)mAdapter.getItem(position);
				
				if(!mSelectable)
				{
					gotoOrderDetail(order);
				}
				else
				{
					// The tapped row's icon is changed directly instead of rebinding the list, and
					// mCount moves by one.
					ImageView iv = (ImageView) v.findViewById(R.id.selected);
					boolean selected = order.isSelected();
					order.setSelected(!selected);
					
					if(!order.isSelected())
					{
						iv.setImageResource(R.drawable.unselected);
						mCount -= 1;
					}
					else
					{
						iv.setImageResource(R.drawable.selected);
						mCount += 1;
					}
					
					if(mSelectedListener != null)
					{
						mSelectedListener.selectedCount(mCount);
					}
				}
			}
		}

		@Override
		public boolean onLongClick(View v)
		{
			int position = v.getId();
			Order order = (Order)getItem(position);
			mLongClickListener.longClick(order);
			// Returning true consumes the press so the row's click does not also fire.
			return true;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			LogUtils.d("scrollState : "+scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Recorded for LoadImage.isVisible.
			mVisibleItemCount = visibleItemCount;
			mFirstVisibleItem = firstVisibleItem;
		}
		
	}
	
	static class ViewHolder
	{
		ImageView image;
		TextView time;
		TextView status;
		TextView osn;
		TextView price;
		Button evaluate;
		ImageView select;
	}
	
	public interface LongClickListener
	{
		/**
		 * Receives the order of a long-pressed row outside select mode.
		 */
		public void longClick(Order o);
	}
	
	public interface SelectedListener
	{
		/**
		 * Receives the selected count after each row toggle or selectAll.
		 */
		public void selectedCount(int count);
	}

}
