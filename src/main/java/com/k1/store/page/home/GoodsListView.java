/*
 * Shows a store's goods as one scrolling list in which each category header is followed by its
 * goods, or by placeholder loading rows while that category's goods are not yet fetched.
 * update(GoodsList) flattens the category-to-goods map into mDataList, and GoodsAdapter binds each
 * entry by its type. Headers report their category to a CateChangedListener, while empty headers
 * and placeholder rows call updateFromServer, whose completion rebuilds the list through update().
 * Goods rows carry a counter that writes to the shared cart cache, plays a cart animation and
 * refreshes the cart tab badge. One Load view is moved into whichever empty header is bound and
 * shows animated dots until a failed load turns it into a tap-to-retry label.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.CartCache;
import com.k1.store.cache.StoreCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.obj.Cate;
import com.k1.store.obj.Goods;
import com.k1.store.obj.GoodsList;
import com.k1.store.utils.ImageAsnyLoader;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.Res;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import k1.frame.utils.Density;
import k1.frame.widget.CountView;
import k1.frame.widget.TabItem;

public class GoodsListView extends ListView implements View.OnClickListener {
	/**
	 * Flattened rows whose indexes match adapter positions: a Cate, then its Goods, or its
	 * LoadItem placeholders when it has none.
	 */
	private List<Object> mDataList;
	private GoodsList mGoodsList;
	private LayoutInflater mInflater;
	private Context mContext;
	private CartCache mCartCache;
	private GoodsAdapter mAdapter;
	private Handler mHandler;
	private CartAnimationView mCart;
	/**
	 * Category most recently passed to updateFromServer; placeholder rows of this category do not
	 * call it again.
	 */
	private Cate mLoadingCate;
	private Load mLoad;
	/**
	 * Category a scrollToCate call is still waiting to reach; the task posted by update(GoodsList)
	 * retries the scroll while it is set, and a successful scroll clears it.
	 */
	private Cate mCurrentCate;
	private Home mHome;
	private CateChangedListener mCateChangedListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public GoodsListView(Context context, GoodsList goodslist) {
		super(context);
		setId(Res.id.goods_list);
		mCartCache = StoreCache.getInstence().getStore().getCart();
		mContext = context;
		mHandler = new Handler();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataList = new ArrayList<Object>();
		// The adapter's constructor creates mLoad, so it must run before update(goodslist), whose
		// posted task hides mLoad.
		mAdapter = new GoodsAdapter();
		setAdapter(mAdapter);
		setOnScrollListener(mAdapter);
		setSelector(R.drawable.item_seletor);
		setBackgroundColor(Color.WHITE);
		setVerticalScrollBarEnabled(false);
		setDivider(null);
		update(goodslist);
	}

	/**
	 * When the category is already a row, this jumps to it. Otherwise, if the category is a key of
	 * the goods map, it jumps to the bottom, remembers the target, and loads categories in the
	 * background until a completion callback's retry finds the row.
	 */
	public void scrollToCate(Cate cate) {
		int index = mDataList.indexOf(cate);
		if (index >= 0) {
			this.setSelection(index);
			mCurrentCate = null;
		} else {
			mCurrentCate = cate;
			Map<Cate, List<Goods>> goodsMap = mGoodsList.getGoosdMap();
			List<Cate> cates = new ArrayList<Cate>(goodsMap.keySet());
			if (cates.contains(cate)) {
				this.setSelection(getCount() - 1);
				new Thread() {
					@Override
					public void run() {
						updateCates(cate);
					}
				}.start();
			}
		}
	}

	/**
	 * Starts a load only for the first category, in map key order, whose goods list is empty, then
	 * stops. Each successful completion rebuilds the rows if that category is the target and calls
	 * scrollToCate again on the UI thread, which repeats the step. A null result ends the chain
	 * with mCurrentCate still set.
	 */
	private void updateCates(final Cate cate) {
		Map<Cate, List<Goods>> goodsMap = mGoodsList.getGoosdMap();
		List<Cate> cates = new ArrayList<Cate>(goodsMap.keySet());
		for (int i = 0; i < cates.size(); i++) {
			final Cate childCate = cates.get(i);
			List<Goods> clist = goodsMap.get(childCate);
			if (clist.size() == 0) {
				StoreCache.Store store = StoreCache.getInstence().getStore();
				store.loadCateGoodsList(childCate, new LoadCompleteListener() {

					@Override
					public void complete(Object obj) {
						if (obj != null) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (childCate == cate) {
										update();
									}
									scrollToCate(cate);
								}

							});

						}
					}

				});
				break;
			}
		}
	}

	@Override
	public void scrollListBy(int y) {
		super.scrollListBy(y);
	}

	public void setCateChangedListener(CateChangedListener l) {
		mCateChangedListener = l;
	}

	/**
	 * Refreshes the cart tab badge without animation, then rebuilds the rows from the last goods
	 * list; the context must be an Activity.
	 */
	public void update() {
		int count = mCartCache.getAllCount();
		Activity activity = (Activity) getContext();
		TabItem tabItem = (TabItem) activity.findViewById(Res.id.cart_item_id);
		if (tabItem != null) {
			tabItem.setCount(count, false);
		}
		if (mGoodsList != null) {
			update(mGoodsList);
		}
	}

	/**
	 * Rebuilds mDataList from scratch in the map's key order. For example, category A with goods
	 * g1 and g2, plus category B with no goods and a count of 3, gives the rows A, g1, g2, B,
	 * LoadItem, LoadItem, LoadItem.
	 */
	public void update(GoodsList list) {
		mGoodsList = list;
		mDataList.clear();
		Map<Cate, List<Goods>> goodsMap = mGoodsList.getGoosdMap();
		List<Cate> cates = new ArrayList<Cate>(goodsMap.keySet());
		for (int i = 0; i < cates.size(); i++) {
			Cate cate = cates.get(i);
			mDataList.add(cate);
			mDataList.addAll(goodsMap.get(cate));
			List<Goods> clist = goodsMap.get(cate);
			if (clist.size() == 0) {
				int itemnumber = cate.getCount(); // 假装标记下数量
				for (int j = 0; j < itemnumber; j++) {
					mDataList.add(new LoadItem(cate));
				}
			}
		}
		// The list is told at once, so no layout pass finds the rows changed unannounced; every
		// caller is on the UI thread (loader callbacks post their update() there).
		mAdapter.notifyDataSetChanged();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Hiding the shared Load view here also ends its dot animation, since onDraw only
				// reschedules itself while visible.
				mLoad.setVisibility(GONE);
				if (mCurrentCate != null) {
					scrollToCate(mCurrentCate);
				}
			}

		});
	}

	public void updateFromServer(final Cate cate) {
		// Each category is requested once: the flag stays set after a load, even one that brings
		// no goods, so rebinding its rows starts no new request; a failed load clears it.
		if (cate.isLoading()) {
			return;
		}
		cate.setLoading(true);
		// Remembered so that placeholder rows of this category skip the call while its load runs.
		mLoadingCate = cate;
		final long loadTime = System.currentTimeMillis();
		StoreCache.Store store = StoreCache.getInstence().getStore();
		store.loadCateGoodsList(cate, new LoadCompleteListener() {

			@Override
			public void complete(Object obj) {
				if (obj == null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							cate.setLoading(false);
							mLoad.reload();
						}

					});
				} else {
					// A successful load that took under a second is padded to a full second on the
					// completion thread. For example, 300 ms of loading sleeps 700 ms, so the
					// loading state stays on screen at least that long before update() rebuilds
					// the rows.
					long time = System.currentTimeMillis() - loadTime;
					if (time < 1000) {
						SystemClock.sleep(1000 - time);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							update();
						}
					});
				}
			}
		});
	}

	/**
	 * The same badge refresh as update(), but animated; the counter taps use it.
	 */
	public void updateTabItemCount() {
		int count = mCartCache.getAllCount();
		Activity activity = (Activity) getContext();
		TabItem tabItem = (TabItem) activity.findViewById(Res.id.cart_item_id);
		if (tabItem != null) {
			tabItem.setCount(count, true);
		}
	}

	/**
	 * Caches one row's child views, so a recycled row is rebound without findViewById lookups;
	 * goods is the item last bound to it.
	 */
	public static class ViewHolder {
		TextView cate;
		ImageView image;
		ImageView heart;
		TextView name;
		TextView sales;
		TextView price;
		CountView count;
		Goods goods;
	}

	/**
	 * Last state reported by onScrollStateChanged, starting as idle.
	 */
	public int getScrollState() {
		return mScrollState;
	}

	/**
	 * Binds the three row kinds into one shared layout by showing either the header block or the
	 * goods block. It also serves as the counter's action listener and as the list's scroll
	 * listener.
	 */
	class GoodsAdapter extends BaseAdapter implements
			CountView.ActionListener, OnScrollListener {

		public GoodsAdapter() {
			mLoad = new Load(getContext());
		}

		@Override
		public int getCount() {
			return (mDataList == null) ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			if (mDataList != null && mDataList.size() > position) {
				object = mDataList.get(position);
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (view == null) {
				view = mInflater.inflate(R.layout.goods_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cate = (TextView) view.findViewById(R.id.cate);
				viewHolder.image = (ImageView) view.findViewById(R.id.image);
				viewHolder.heart = (ImageView) view
						.findViewById(R.id.collection);
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.sales = (TextView) view.findViewById(R.id.sales);
				viewHolder.price = (TextView) view.findViewById(R.id.price);
				// The counter is built in code and added under the first child of count_layout,
				// once per inflated row.
				viewHolder.count = new CountView(getContext());
				viewHolder.count.setActionColor(Res.color.k1);
				ViewGroup countLayout = (ViewGroup) view
						.findViewById(R.id.count_layout);

				// Consumes any touch inside this area that the counter leaves unhandled, so it
				// does not reach the row, whose click opens the preview.
				countLayout.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						return true;
					}
				});

				ViewGroup parantLayout = (ViewGroup) countLayout
						.getChildAt(0);

				parantLayout.addView(viewHolder.count, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final Object object = getItem(position);
			// A recycled goods row keeps no tap to its old goods' preview; goods rows set it again.
			view.setOnClickListener(null);
			view.setClickable(false);
			if (object instanceof Cate) {
				view.findViewById(R.id.parent).setVisibility(View.GONE);
				FrameLayout cateLayout = (FrameLayout) view
						.findViewById(R.id.cate_layout);
				cateLayout.setVisibility(View.VISIBLE);
				TextView name = (TextView) view.findViewById(R.id.cate_name);
				name.setText(object.toString());
				Map<Cate, List<Goods>> goodsMap = mGoodsList.getGoosdMap();
				List<Goods> glist = goodsMap.get(object);
				// An empty category moves the one shared Load view out of its previous header into
				// this one, since a view has a single parent, and starts the fetch; the category's
				// loading flag blocks repeat fetches.
				if (glist.size() == 0) {
					ViewGroup loadParent = (ViewGroup) mLoad.getParent();
					if (loadParent != null) {
						loadParent.removeView(mLoad);
					}
					mLoad.setVisibility(View.VISIBLE);
					cateLayout.addView(mLoad, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					updateFromServer((Cate) object);
				}
				// Every bind of a header, including one caused by scrolling back up, reports its
				// category to the listener.
				cateChange((Cate) object);
			} else {
				view.findViewById(R.id.cate_layout).setVisibility(View.GONE);
				view.findViewById(R.id.parent).setVisibility(View.VISIBLE);
				if (object instanceof LoadItem) {
					LoadItem item = (LoadItem) object;
					// Placeholders of other categories start their own load here; the loading flag
					// inside updateFromServer still stops repeats.
					if (item.cate != mLoadingCate) {
						updateFromServer(item.cate);
					}
					viewHolder.cate.setText("");
					viewHolder.name.setText("LOADING...");
					viewHolder.sales.setText("");
					viewHolder.price.setText("");
					// The tag is cleared so the row no longer names a goods image while it shows
					// the default picture.
					viewHolder.image.setTag(null);
					viewHolder.image.setImageBitmap(ImageUtils
							.getInstence(mContext).getDefaultImage(mContext,
									R.drawable.default_goods));
					viewHolder.count.setVisibility(View.GONE);
				} else {
					Goods goods = (Goods) getItem(position);
					viewHolder.goods = goods;
					view.setOnClickListener(GoodsListView.this);
					viewHolder.cate.setText(goods.getGcname());
					viewHolder.name.setText(goods.getGname());
					String salesText = "";
					// The sales line appears only when both description and unit are non-empty;
					// for example, "500g" and "bag" give "500g/bag   ".
					if (!TextUtils.isEmpty(goods.getGdescribe())
							&& !TextUtils
									.isEmpty(goods.getGmeasuringUnit())) {
						salesText += goods.getGdescribe() + "/"
								+ goods.getGmeasuringUnit() + "   ";
					}
					viewHolder.sales.setText(salesText);
					viewHolder.price.setText("" + "￥ " + goods.getGprice());
					int count = mCartCache.get(goods.getId());
					viewHolder.count.setVisibility(View.VISIBLE);
					viewHolder.count.setCount(count, false);
					viewHolder.count.setActionListener(this);
					viewHolder.count.setTag(goods);
					// Shown or hidden without animation, because binding is not a user action.
					if (count == 0) {
						viewHolder.count.hide(false);
					} else {
						viewHolder.count.show(false);
					}
					viewHolder.image.setTag(goods.getGimage());
					ImageAsnyLoader.getInstence(viewHolder.image).load(
							viewHolder.image, goods.getGimage());
					// The divider under a goods row shows when the next row is also goods, is
					// hidden before a header or placeholder, and shows on the very last row.
					if (position < getCount() - 1) {
						Object nextItem = getItem(position + 1);
						if (nextItem != null && nextItem instanceof Goods) {
							view.findViewById(R.id.line)
									.setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.line).setVisibility(
									View.INVISIBLE);
						}
					} else {
						view.findViewById(R.id.line).setVisibility(
								View.VISIBLE);
					}
				}
			}

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * ACTION_ADD adds one unit to the cart; any other value removes one. The counter only
		 * animates in when the count goes from 0 to 1, and only animates out when it reaches 0.
		 */
		@Override
		public void action(CountView v, int action) {
			Goods goods = (Goods) v.getTag();
			String goodsid = goods.getId();
			if (action == CountView.ACTION_ADD) {
				mCartCache.put(goods);
				int count = mCartCache.get(goodsid);
				if (count == 1) {
					v.show(true);
				}
				v.setCount(count, false);
				playGotoCartAnimation(false, v);
			} else {
				// The back animation plays only when there was a unit to remove.
				int oldcount = mCartCache.get(goodsid);
				if (oldcount > 0) {
					playGotoCartAnimation(true, v);
				}
				mCartCache.remove(goods);
				int count = mCartCache.get(goodsid);
				if (count == 0) {
					v.hide(true);
				}
				v.setCount(count, false);
			}
			updateTabItemCount();
		}

		/**
		 * Animates from the counter's center in window coordinates; for example, a 60x40 counter
		 * at (100, 400) starts at (130, 420). The CartAnimationView is cached once found, and
		 * while it is absent nothing plays and the lookup repeats next time.
		 */
		private void playGotoCartAnimation(boolean back, View v) {
			int[] loc = new int[2];
			v.getLocationInWindow(loc);
			loc[0] += (v.getWidth() / 2);
			loc[1] += (v.getHeight() / 2);
			if (mCart == null) {
				Activity activity = (Activity) mContext;
				mCart = (CartAnimationView) activity
						.findViewById(Res.id.cart_animation_view);
			}
			if (mCart != null) {
				mCart.playCartAnimation(back, loc);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			GoodsListView.this.mScrollState = scrollState;
			// Pending messages are dropped first, so only the latest state acts. The extend button
			// returns 600 ms after scrolling stops and hides 50 ms after it starts, and a scroll
			// resumed within 600 ms keeps it hidden.
			mExtendHandler.removeMessages(1);
			mExtendHandler.removeMessages(2);
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				mExtendHandler.sendEmptyMessageDelayed(1, 600);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
			case SCROLL_STATE_FLING:
				mExtendHandler.sendEmptyMessageDelayed(2, 50);
				break;
			}
		}

		/**
		 * Message 1 shows and message 2 hides the extend button found in the Activity; the handler
		 * is created with the adapter in the view's constructor and runs on that thread.
		 */
		private Handler mExtendHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ExtendView ev = (ExtendView) ((Activity) mContext)
						.findViewById(Res.id.extend_view);
				if (ev != null) {
					switch (msg.what) {
					case 1:
						ev.showExtendButton();
						break;
					case 2:
						ev.hideExtendButton();
						break;
					default:
						break;
					}
				}
			};
		};
	}

	/**
	 * Placeholder row standing for one unloaded goods item of its category.
	 */
	class LoadItem {
		Cate cate;

		public LoadItem(Cate cate) {
			this.cate = cate;
		}
	}

	/**
	 * Walks up the parent chain to the first Home ancestor and caches it; the view must be
	 * attached under a Home when this runs.
	 */
	private Home getHome() {
		View view = this;
		while (mHome == null) {
			ViewParent parent = view.getParent();
			view = (View) parent;
			if (parent instanceof Home) {
				mHome = (Home) parent;
			}
		}
		return mHome;
	}

	/**
	 * True only when the first row is shown with its top exactly at the list's top, so a partly
	 * scrolled first row does not count as being at the edge.
	 */
	public boolean isListViewReachTopEdge() {
		boolean result = false;
		if (this.getFirstVisiblePosition() == 0) {
			View topChildView = getChildAt(0);
			if (topChildView != null) {
				result = topChildView.getTop() == 0;
			}
		}
		return result;
	}

	/**
	 * Checks the list it is given, which need not be this one: true when that list's last row is
	 * visible and ends within its height.
	 */
	public boolean isListViewReachBottomEdge(final ListView listView) {
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			result = bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		getHome().showPreview(v);
	}

	public void cateChange(Cate cate) {
		if (mCateChangedListener != null) {
			mCateChangedListener.cateChanged(cate);
		}
	}

	public static interface CateChangedListener {
		public void cateChanged(Cate cate);

	}

	/**
	 * Shared indicator in empty category headers: in load mode it draws three cycling dots, and in
	 * reload mode it draws its text and a tap retries the load.
	 */
	class Load extends TextView implements OnClickListener {
		static final int TYPE_LOAD = 1;
		static final int TYPE_RELOAD = 2;
		private Paint mPaint;
		private int current;
		private int mHeight;
		private int type = TYPE_LOAD;

		public Load(Context context) {
			super(context);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Res.color.k1);
			// Dot size in pixels for 12 dp.
			mHeight = Density.getInstence(context).dip2px(12);
			setTextColor(Res.color.k1);
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			setText("刷新  ");
			setOnClickListener(this);
		}

		public void reload() {
			type = TYPE_RELOAD;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (type != TYPE_RELOAD) {
				// Dots sit at 4.5, 3 and 1.5 dot sizes from the right edge. With mHeight at 24 px
				// that is 108, 72 and 36 px, each dot has a radius of 12 px, and the dot at index
				// current takes the theme color.
				for (int i = 0; i < 3; i++) {
					int color;
					if (current == i) {
						color = Res.color.k1;
					} else {
						color = 0x33000000;
					}
					mPaint.setColor(color);
					float radius = (mHeight) * (3 - i) * 1.5f;
					canvas.drawCircle(getWidth() - radius, getHeight() / 2,
							mHeight / 2, mPaint);
				}
				if (getVisibility() == View.VISIBLE)
					postInvalidateDelayed(600);
				// Advances on every draw, so any extra redraw also moves the highlight.
				current = (current + 1) % 3;
			} else {
				super.onDraw(canvas);
			}
		}

		@Override
		public void onClick(View v) {
			// Returns to the dots, then a full rebuild rebinds the header; the failed load cleared
			// the loading flag, so this bind can start a new request.
			type = TYPE_LOAD;
			invalidate();
			update();
		}
	}
}
