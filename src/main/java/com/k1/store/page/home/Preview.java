/*
 * Shows a dimmed full-screen overlay with a rounded card for one goods item: swipeable preview
 * images, name, spec, price and a cart quantity control. showPreview reads the tapped list row's
 * ViewHolder, keeps that row's CountView, and fills the card; the card's views are built on the
 * first call and found again later by their tags. The card's CountView calls back into action(),
 * which changes the shared cart cache, sets the same count on the card control and on the row
 * control, plays the cart animation and refreshes the cart tab badge. action() relies on
 * showPreview having run first, since it uses mGoods and mCountView.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.CartCache;
import com.k1.store.cache.StoreCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.obj.Goods;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.Res;

import java.util.ArrayList;
import java.util.List;

import k1.frame.utils.Density;
import k1.frame.widget.CountView;
import k1.frame.widget.TabItem;

public class Preview extends RelativeLayout implements CountView.ActionListener{
	
	/**
	 * Card width, 90% of the screen width; the image area is 0.9 of this tall, e.g. a 1080 px
	 * screen gives 972 px wide and (int)874.8 = 874 px tall.
	 */
	private int				mWidth;
	private Goods			mGoods;
	private String[]		mImages;
	/**
	 * Created on the constructing thread; image-load callbacks post through it so bitmaps are set
	 * on that thread.
	 */
	private Handler			mHandler = new Handler();
	/**
	 * Looked up from the activity on first use and then reused.
	 */
	private CartAnimationView	mCart;
	private LinearLayout	mLinearLayout;
	private TextView		mLoadingManager;
	private ImageView		mCloseView;
	private ViewPager		mPager;
	private CountView		mCountView;

	public Preview(Context context) {
		super(context);
		
		// Multiplying before dividing keeps integer precision, e.g. 1080*9/10 = 972.
		mWidth = Density.getInstence(context).getScreenWidth()*9/10;
		
		setVisibility(View.GONE);
		// Semi-transparent black dims the page behind the card.
		setBackgroundColor(0x55000000);
	}
	
	public void showPreview(View v) {
		// Precondition: the view's tag must be a GoodsListView.ViewHolder, or the cast throws.
		GoodsListView.ViewHolder vh = (GoodsListView.ViewHolder)v.getTag();
		Goods goods = vh.goods;
		// Kept so that action() can set the same count on the list row's control.
		mCountView	= vh.count;
		
		int[] location = new int[2];
		v.getLocationInWindow(location);

		setVisibility(View.VISIBLE);
		addPreviewPage(goods);
		playShowAnimation(location);
	}
	
	private void playShowAnimation(int[] location) {
		AlphaAnimation animation	= new AlphaAnimation(0, 1);
		animation.setDuration(220);
		startAnimation(animation);
	}
	
	public void hide() {
		setVisibility(View.GONE);
		
		AlphaAnimation animation	= new AlphaAnimation(1, 0);
		animation.setDuration(220);
		startAnimation(animation);
	}
	
	/**
	 * Consumes every touch so taps never reach the page behind the overlay while it is shown.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Builds the view tree only while mPager is null, then on every call refills the texts, count
	 * and image pages for the given goods.
	 */
	private void addPreviewPage(Goods goods) {
		mGoods	= goods; 
		String[] images	= goods.getPreviews();

		if(mPager == null) {
			
			// clips the content to rounded corners on a white background
			mLinearLayout	= new LinearLayout(getContext()){
				
				// The path is rebuilt from the current size on each draw; 50 px corners clip both
				// the white fill and the children.
				protected void dispatchDraw (Canvas canvas) {
					Path p = new Path();
					p.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), 50, 50, Path.Direction.CCW);
					canvas.clipPath(p);
					canvas.drawColor(Color.WHITE);
					super.dispatchDraw(canvas);
				}
			};
			
			// Puts the card on a software layer for the path clip above; any exception from this
			// call is ignored and the default layer stays.
			try{
				mLinearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}catch(Exception e){}
			
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// Gives the close button's ALIGN_TOP and ALIGN_RIGHT rules an id to anchor to.
			mLinearLayout.setId(1987);
			
			FrameLayout loadLayout	= new FrameLayout(getContext());
			mLinearLayout.addView(loadLayout, mWidth, (int)(mWidth * 0.9f));

			// Added to the frame before the pager, so the loading text stays behind it and shows
			// until an image covers it.
			mLoadingManager	= new TextView(getContext());
			mLoadingManager.setGravity(Gravity.CENTER);
			mLoadingManager.setBackgroundColor(0x11000000);
			mLoadingManager.setTextColor(getResources().getColor(R.color.color_text));
			mLoadingManager.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mLoadingManager.setText("努力加载中...");
			loadLayout.addView(mLoadingManager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			RelativeLayout.LayoutParams params	= new RelativeLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(mLinearLayout, params);
			
			// Draws a circle with an X. For a 96 px button: r = 48, l = 16, stroke 3.84, so the
			// arms run from (32,32) to (64,64) and from (32,64) to (64,32).
			mCloseView = new ImageView(getContext()) {
				private Paint mPaint;

				protected void onDraw (Canvas canvas) {
					float stroke = getHeight() * 0.04f;
					
					// The paint is created on the first draw, so the stroke width stays at the
					// value from the first height.
					if(mPaint == null) {
						mPaint = new Paint();
						mPaint.setAntiAlias(true);
						mPaint.setColor(Res.color.k1);
						mPaint.setStrokeWidth(stroke);
						mPaint.setStyle(Paint.Style.STROKE);
					}
					
					int r = getWidth() / 2;
					int l = r / 3;
					canvas.drawCircle(r, r, r-stroke, mPaint);
					
					canvas.drawLine(r - l, r - l, r + l, r + l, mPaint);
					canvas.drawLine(r - l, r + l, r + l, r - l, mPaint);
				}
			};
			
			int height	= Density.getInstence(getContext()).dip2px(32);
			RelativeLayout.LayoutParams closeParams	= new RelativeLayout.LayoutParams(height, height);
			closeParams.addRule(RelativeLayout.ALIGN_TOP, mLinearLayout.getId());
			closeParams.addRule(RelativeLayout.ALIGN_RIGHT, mLinearLayout.getId());
			// A 2% margin of the card width on both top and right keeps the button inside the
			// rounded corner.
			closeParams.rightMargin = (int)(mWidth * 0.02f);
			closeParams.topMargin	= closeParams.rightMargin;
			addView(mCloseView, closeParams);
			mCloseView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hide();
				}
			});
			
			mPager	= new ViewPager(getContext());
			loadLayout.addView(mPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			TextView name	= new TextView(getContext());
			int padding		= (int)(mWidth * 0.05f);
			name.setPadding(padding, padding, padding, 0);
			// Tags let the refill step below find each view with findViewWithTag on later calls
			// without keeping fields.
			name.setTag("name");
			name.setTextColor(Res.color.k1);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mLinearLayout.addView(name, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			FrameLayout bottomLayout = new FrameLayout(getContext());
			mLinearLayout.addView(bottomLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			LinearLayout leftLayout = new LinearLayout(getContext());
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams leftParams	= new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			bottomLayout.addView(leftLayout, leftParams);
			
			FrameLayout rightLayout	= new FrameLayout(getContext());
			// The count control box is a third of the card wide and a tenth tall, e.g. 324 x 97 px
			// for a 972 px card.
			FrameLayout.LayoutParams rightParams	= new FrameLayout.LayoutParams(mWidth / 3, mWidth / 10, Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			rightParams.rightMargin = padding;
			bottomLayout.addView(rightLayout, rightParams);
			
			CountView cv	= new CountView(getContext());
			cv.setTag("count");
			// Taps on the card's control come back to action() on this class.
			cv.setActionListener(this);
			cv.setActionColor(Res.color.k1);
			rightLayout.addView(cv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			TextView describe	= new TextView(getContext());
			describe.setPadding(padding, padding/2, padding, 0);
			describe.setTag("describe");
			describe.setTextColor(Color.BLACK);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			leftLayout.addView(describe, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			TextView price = new TextView(getContext());
			price.setPadding(padding, 0, padding, padding/2);
			price.setTag("price");
			price.setTextColor(Color.BLACK);
			price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			leftLayout.addView(price, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			TextView salesTotal = new TextView(getContext());
			salesTotal.setPadding(padding, 0, padding, padding/2);
			salesTotal.setTag("sales_total");
			salesTotal.setTextColor(Color.BLACK);
			salesTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			leftLayout.addView(salesTotal, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		
		// Syncs the card control with the cart: a count above zero shows the control, zero hides
		// it.
		CountView cv	= (CountView)findViewWithTag("count");
		CartCache cartCache = StoreCache.getInstence().getStore().getCart();
		int count	= cartCache.get(goods.getId());
		cv.setCount(count, false);
		if(count > 0) {
			cv.show(false);
		}else {
			cv.hide(false);
		}
		
		TextView name	= (TextView)findViewWithTag("name");
		name.setText(goods.getGname());
		
		TextView describe	= (TextView)findViewWithTag("describe");
		describe.setText("规格：" + goods.getGdescribe() + "/" + goods.getGmeasuringUnit());
		
		TextView price	= (TextView)findViewWithTag("price");
		price.setText("价格：￥" + goods.getGprice());
		
		TextView salesTotal = (TextView)findViewWithTag("sales_total");
		salesTotal.setText("销量：" + goods.getSalesTotal());
		//TODO 销量的显示策略
		salesTotal.setVisibility(View.GONE);
		
		// Without preview images the main image is used as a single page, so the pager always has
		// at least one page.
		mImages	= images;
		if(mImages == null || mImages.length == 0) {
			mImages	= new String[] {
					goods.getGimage()
			};
		}
		// A new adapter per call drops the pages of the previous goods.
		mPager.setAdapter(new PreviewAdapter());
	}

	/**
	 * ACTION_ADD adds one unit; any other value removes one. The preview control and the list row
	 * are both updated so they stay in sync.
	 */
	public void action(CountView v,int action) {
		// Works on the goods last shown; both the card control v and the row control mCountView
		// get the new count.
		Goods goods	= mGoods;
		String goodsid = goods.getId();
		CartCache cartCache = StoreCache.getInstence().getStore().getCart();
		
		if(action == CountView.ACTION_ADD) {
			cartCache.put(goods);
			int count	= cartCache.get(goodsid);
			// A count of 1 right after adding means the first unit, so both controls are made
			// visible.
			if(count == 1) {
				v.show(true);
				mCountView.show(true);
			}
			v.setCount(count, false);
			mCountView.setCount(count, false);
			playGotoCartAnimation(false, v);
		}else {
			// The return animation plays only when there was something to remove; the count is
			// read again after removal, and at zero both controls hide.
			int count	= cartCache.get(goodsid);
			if(count>0) playGotoCartAnimation(true, v);
			cartCache.remove(goods);
			count	= cartCache.get(goodsid);
			if(count==0) {
				v.hide(true);
				mCountView.hide(true);
			}
			v.setCount(count, false);
			mCountView.setCount(count, false);
		}
		
		updateTabItemCount();
	}

	public void updateTabItemCount() {
		// Total count over the whole cart; the badge is left alone when no tab item with that id
		// exists.
		int count = StoreCache.getInstence().getStore().getCart().getAllCount();
		Activity activity	= (Activity) getContext();
		TabItem item = (TabItem)activity.findViewById(Res.id.cart_item_id);
		if (item != null) item.setCount(count, true);
	}
	
	/**
	 * Computes the centre of v in window coordinates, e.g. a 60x40 view at (100,200) gives
	 * (130,220), and passes it to the cart animation view if one is found.
	 */
	private void playGotoCartAnimation(boolean back,View v){
		int[] location = new int[2];
		v.getLocationInWindow(location);
		location[0] += v.getWidth() / 2;
		location[1] += v.getHeight() / 2;
		if (mCart == null) {
			Activity activity	= (Activity) getContext();
			mCart = (CartAnimationView)activity.findViewById(Res.id.cart_animation_view);
		}
		
		if(mCart != null){
			mCart.playCartAnimation(back,location);
		}
	}
	
	/**
	 * Pages one ImageView per image string in mImages; each view is also kept in list.
	 */
	class PreviewAdapter extends PagerAdapter {
		private List<ImageView> list	= new ArrayList<ImageView>();

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is the
			// match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			ImageView iv	= (ImageView) object;
			if(iv != null) view.removeView(iv);
		}
		
		public Object instantiateItem (ViewGroup view, final int position) {
			ImageView iv;
			
			if(list.contains(position)) iv	= list.get(position);
			else {
				iv	= new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				list.add(iv);
			}
			
			ImageUtils image	= ImageUtils.getInstence(getContext());
			// A locally cached bitmap is shown at once; otherwise the image is loaded and the
			// result, cast to Bitmap, is set on the ImageView through mHandler.
			Bitmap bitmap	= image.getLocalImage(mImages[position], ImageUtils.IMAGE_TYPE_PREVIEW);

			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			} else {
				final ImageView finaliv = iv;
				image.loadImage(mImages[position], ImageUtils.IMAGE_TYPE_PREVIEW, new LoadCompleteListener() {
					public void complete(final Object obj) {
						mHandler.post(new Runnable() {
							public void run() {
								finaliv.setImageBitmap((Bitmap) obj);
							}
						});
					}
				});
			}
			
			view.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return iv;
		}

		public int getCount() {
			// No images means no pages.
			return mImages != null ? mImages.length : 0;
		}
		
	}
}
