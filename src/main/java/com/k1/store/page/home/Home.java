/*
 * The store's home screen, built in code as one RelativeLayout. A search strip and a
 * sales-activity strip sit at the top. Below them a frame holds a collapsible banner and a row
 * made of a category side bar and a paged goods list. A search page, pull-to-refresh view, preview
 * and cart animation are stacked above as full-size overlays. Store data comes from the StoreCache
 * singleton; loads run on plain threads with this view as the listener, and `complete` moves all
 * view updates onto the UI thread through `mHandler`. The top bar is attached to the host
 * activity's Title while the page has focus.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.obj.Cate;
import com.k1.store.obj.SalesActivity;
import com.k1.store.page.store.StoreMapConfig;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.NetUtils;
import com.k1.store.utils.Res;
import com.k1.store.widget.ActivityView;

import k1.frame.PageActivity;
import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;
import k1.frame.views.Title;
import k1.frame.widget.RefreshView;

/**
 * Serves as the listener for the store load, the pager, the side bar, the top bar, network changes
 * and the goods list's category changes, so these parts talk only through this class.
 */
public class Home extends RelativeLayout implements LoadCompleteListener, ViewPager.OnPageChangeListener, HomeTabbar.OnItemClickListener,OnPageFocusListener, NetUtils.NetworkListener, SideBar.onSideBarItemClickListener, GoodsListView.CateChangedListener,TopBar.BarActionListener {
	
	private StoreCache mStoreCache;
	private TopBar mTopBar;
	/**
	 * Set at the end of every `onPageFocus` call and read by `stopLoading`.
	 */
	private boolean mHasFocus = false;
	private RefreshView mRefreshView;
	private SideBar mSideBar;
	private HomePager mHomePager;
	private Handler mHandler;
	private CartAnimationView mCart;
	private ActivityView mActivityView;
	private ImageView mBanerView;
	private View mUpdateView;
	private SearchPage mSearchPage;
	private AnimaLayout mAnimaLayout;
	private Preview mPreview;
	private ImageUtils mImageUtils;
	private LinearLayout mGoodsLayout;
	private ExtendView mExtend;
	private Cate mCurrentCate;
	private View mGotoStoreSelectedView;
	/**
	 * Captured on ACTION_DOWN and kept for the whole gesture, so every later move and up event of
	 * a touch that began at the list's top edge also reaches the refresh view.
	 */
	private boolean mPullable;
	
	public Home(Context context) {
		super(context);
		// The ids are needed because the RelativeLayout BELOW rules refer to sibling ids.
		setId(Res.id.home);
		mImageUtils = ImageUtils.getInstence(context);
		LinearLayout searchlayout = new LinearLayout(context);
		searchlayout.setBackgroundColor(Color.WHITE);
		searchlayout.setId(Res.id.home_search);
		addView(searchlayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mActivityView = new ActivityView(context);
		mActivityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the activity strip toggles the banner inside AnimaLayout.
				if (mAnimaLayout.isBannerShow()) {
					mAnimaLayout.hideBanner();
				} else {
					mAnimaLayout.showBanner();
				}
			}
		});
		mActivityView.setId(Res.id.home_activity);
		LayoutParams activityParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		activityParams.addRule(RelativeLayout.BELOW, searchlayout.getId());
		addView(mActivityView, activityParams);

		FrameLayout goodsFrameLayout = new FrameLayout(context);
		LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearParams.addRule(RelativeLayout.BELOW, mActivityView.getId());
		addView(goodsFrameLayout, linearParams);
	
		mBanerView = new ImageView(context);
		mBanerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		mGoodsLayout = new LinearLayout(context);
		mGoodsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// AnimaLayout holds the banner first and then the goods row; the `hideBanner` calls
		// elsewhere collapse the banner so the goods row gets the space.
		mAnimaLayout = new AnimaLayout(context);
		goodsFrameLayout.addView(mAnimaLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mAnimaLayout.addView(mBanerView);
		mAnimaLayout.addView(mGoodsLayout);

		mSideBar = new SideBar(context);
		mSideBar.setOnItemClickListener(this);
		mGoodsLayout.addView(mSideBar);

		// The pager gets the screen width minus the side bar width, so the row fills the screen
		// exactly. For example, 1080 px minus a 200 px side bar gives an 880 px pager.
		int sideWidth = mSideBar.getSideBarWidth();
		
		mHomePager = new HomePager(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// Any touch on the pager collapses the banner before the event is handled.
				mAnimaLayout.hideBanner();
				// A touch that starts with the goods list at its top edge is handed on to the refresh
				// view, so a pull down reloads the store.
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					mPullable = isListViewReachTopEdge();
				}
				if (mPullable) {
					refreshEvent(ev);
				}
				return super.dispatchTouchEvent(ev);
			}
		};
		mHomePager.setId(Res.id.home_pager);
		mHomePager.setOnPageChangeListener(this);
		mGoodsLayout.addView(mHomePager,Density.getInstence(context).getScreenWidth()-sideWidth, LayoutParams.MATCH_PARENT);
		
		// Children added later are drawn above earlier ones, so the search page, refresh view,
		// preview and cart overlay the goods area in that order, with the cart on top.
		mSearchPage = new SearchPage(context);
		mSearchPage.setBackgroundColor(Color.WHITE);
		addView(mSearchPage,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		mRefreshView = new RefreshView(context);
		addView(mRefreshView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		mPreview = new Preview(context);
		addView(mPreview,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		mCart = new CartAnimationView(context);
		LayoutParams cartParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mCart,cartParams);
		
		mHandler = new Handler();
		
		mStoreCache = StoreCache.getInstence();
		Cate[] cates = mStoreCache.getStore().getCates();
		mSideBar.setCate(cates);
		// When the cached store has no category info, it is loaded off the UI thread.
		// `startLoading` posts its work to the handler, so it is safe to call from this thread.
		if (!StoreCache.getInstence().getStore().isHasCateInfo()) {
			new Thread() {
				@Override
				public void run() {
					startLoading();
					mStoreCache.getStore().load(Home.this);
				}
			}.start();
		} else {
			// When categories are already cached, the activity strip and banner are filled at once
			// without a load.
			mActivityView.setSalesActivity(mStoreCache.getStore().getSalesActivity());
			setBannerContent();
		}
	}
	
	/**
	 * Picks the banner source in this order: no sales activity gives the bundled banner; otherwise
	 * the activity image is used; if that is empty, the store album is used; if that is also
	 * empty, the bundled banner is used.
	 */
	private void setBannerContent() {
		mBanerView.setVisibility(View.VISIBLE);
		if (mStoreCache.getStore().getSalesActivity() == null) {
			mBanerView.setImageResource(R.drawable.banner);
		} else {
			String image = mStoreCache.getStore().getSalesActivity().getImage();
			if (TextUtils.isEmpty(image)) {
				image = mStoreCache.getStore().getInfo().getAlbum();
				if (TextUtils.isEmpty(image)) {
					mBanerView.setImageResource(R.drawable.banner);
				} else {
					setBannerImage(image);
				}
			} else {
				setBannerImage(image);
			}
		}
	}
	
	private void setBannerImage(final String image) {
		// A cached bitmap is shown synchronously. Otherwise a thread loads the image, and the
		// result is posted through `mHandler` because views may only be changed on the UI thread.
		// A failed load falls back to the bundled banner.
		Bitmap bitmap = mImageUtils.getImageCache(image);
		if (bitmap == null) {
			new Thread() {
				
				@Override
				public void run() {
					Bitmap bitmap = mImageUtils.loadImage(image, ImageUtils.IMAGE_TYPE_BANNER);
					if (bitmap != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mBanerView.setImageBitmap(mImageUtils.loadImage(image, ImageUtils.IMAGE_TYPE_BANNER));
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mBanerView.setImageResource(R.drawable.banner);
							}
						});
					}
				}
			}.start();
		} else {
			mBanerView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * A side bar tap collapses the banner and scrolls the pager to the same index with animation.
	 */
	@Override
	public void onSideBarItemClick(int current) {
		mAnimaLayout.hideBanner();
		mHomePager.setCurrentItem(current, true);
	}

	@Override
	public void onChildCateItemClick(Cate cate) {
		mAnimaLayout.hideBanner();
		mHomePager.scrollToChildCate(cate);
	}
	
	public boolean isExtendShow() {
		return mSearchPage.isSearchViewShow();
	}
	
	/**
	 * Needs `mTopBar` to be non-null, and it is only created in `onPageFocus(true)` when the
	 * activity has a Title.
	 */
	public void hideExtendView() {
		mTopBar.cancel();
		mSearchPage.hide();
		if (mHomePager != null) {
			mHomePager.updateCurrentGoodsListView();
		}
	}
	
	public boolean isPreviewShow() {
		return mPreview.getVisibility() == View.VISIBLE;
	}
	
	public void showPreview(View v) {
		mPreview.showPreview(v);
	}
	
	public void hidePreview() {
		mPreview.hide();
	}
	
	/**
	 * Prompt views are created lazily once and then only shown or hidden. With category info
	 * present, any prompts that exist are hidden. Without it, the store-selection prompt is built,
	 * the banner is removed and the top bar is labelled before the prompt is shown.
	 */
	private void addReloadViews() {
		if (StoreCache.getInstence().getStore().isHasCateInfo()) {
			if (mGotoStoreSelectedView != null) {
				mGotoStoreSelectedView.setVisibility(View.INVISIBLE);
			}
			
			if (StoreCache.getInstence().getStore().isHasCateInfo()) {
				if (mUpdateView != null) {
					mUpdateView.setVisibility(View.INVISIBLE);
				}
			} else {
				if (mUpdateView == null) {
					mUpdateView = getUpdateView(R.drawable.update, getResources().getString(R.string.empty_goods_tips), getResources().getString(R.string.reload), new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread() {
								@Override
								public void run() {
									startLoading();
									mStoreCache.getStore().load(Home.this);
								}
							}.start();
						}
					});
					bringChildToFront(mExtend);
					bringChildToFront(mCart);
				}
				mUpdateView.setVisibility(View.VISIBLE);
			}
		} else {
		    if (mGotoStoreSelectedView == null) {
		    	mGotoStoreSelectedView = getUpdateView(R.drawable.location, "获取不到您的位置，请手动选择商店", "商店选择", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new Thread() {
							@Override
							public void run() {
								PageActivity.open(getContext(), StoreMapConfig.class);
							}
						}.start();
					}
				});
		    	if (mBanerView != null) {
					mBanerView.setVisibility(View.GONE);
				}
				// Uses `mTopBar`, so this path expects focus to have been gained first.
				mTopBar.setLocation("商店列表");
				bringChildToFront(mExtend);
				bringChildToFront(mCart);
			}
			mGotoStoreSelectedView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a column centred in this layout: an image, a 16sp tip with 20dp padding, and an 18sp
	 * white button wired to `listener`. It is added to this view immediately, and the column is
	 * returned so callers can toggle its visibility.
	 */
	public View getUpdateView(int imageID, String text, String button_text, OnClickListener listener) {
		LinearLayout linear = new LinearLayout(getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(linear, params);
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(imageID);
		linear.addView(iv);
		TextView tipsText = new TextView(getContext());
		tipsText.setTextColor(getResources().getColor(R.color.color_text));
		tipsText.setText(text);
		tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		linear.addView(tipsText);
		int padding = Density.getInstence(getContext()).dip2px(20);
		tipsText.setPadding(padding, padding, padding, padding);
		Button button = new Button(getContext());
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setText(button_text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.general_button_selector);
		linear.addView(button);
		button.setOnClickListener(listener);
		return linear;
	}
	
	/**
	 * Posts to the handler so worker threads can call it; the reload prompt is hidden while a load
	 * runs.
	 */
	public void startLoading() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                if (mUpdateView != null) {
                	mUpdateView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	public void stopLoading() {
		if (!mHasFocus) {
			return;
		}
	}
	
	@Override
	public void onPageFocus(boolean focus) {
		LogUtils.d("home foucs : " + focus);
		if (!focus) {
			mPreview.setVisibility(View.GONE);
			mPreview.clearAnimation();
			stopLoading();
			if (mTopBar != null) {
				ViewGroup vg = (ViewGroup) mTopBar.getParent();
				if(vg != null) {
				    vg.removeView(mTopBar);
				}
			}
		} else {
			Activity activity = (Activity) getContext();
			Title title = (Title) activity.findViewById(k1.frame.utils.Res.title.id);
			if(title != null) {
				title.setTitle("");
				if (mTopBar != null) {
					ViewGroup vg = (ViewGroup) mTopBar.getParent();
					if(vg != null) {
					    vg.removeView(mTopBar);
					}
				}
				if (mTopBar == null) {
					mTopBar = new TopBar(getContext());
					mTopBar.setBarActionListner(this);
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				title.addView(mTopBar,params);
				StoreCache.Store store = StoreCache.getInstence().getStore();
				// The location label comes from the store info name when info exists. In that case
				// the top bar is reset and the search page is closed; otherwise the label is
				// blank.
				if (store.getInfo() != null) {
					mTopBar.setLocation(store.getInfo().getName());
					mTopBar.reset();
					mSearchPage.hide();
				} else {
					mTopBar.setLocation("");
				}
			}
		}  
		mHasFocus = focus;
	}
	
	public void setSearchText(String text){
		// Depends on `mTopBar` having been created by a prior focus gain.
		mTopBar.setSearchText(text);
	}

	@Override
	public void BarActionLocation() {
		PageActivity.open(getContext(), StoreMapConfig.class);
	}

	@Override
	public void BarActionSearch() {
		mSearchPage.show();
		mSearchPage.updateSearchList();
	}

	@Override
	public void BarActionSearchTextChanged(CharSequence text) {
		mSearchPage.search(text.toString());
	}

	@Override
	public void BarActionCancel() {
		mSearchPage.hide();
		notifyPagerUpdate();
	}
	
	public void notifyPagerUpdate(){
		if (mHomePager != null) {
			mHomePager.updateCurrentGoodsListView();
		}
	}
	
	@Override
	public void netwrokStatusChanged(boolean isConnected) {
		// Reloads only when goods info is missing and NetUtils currently reports a connection; the
		// check queries NetUtils rather than the callback argument.
		if (!StoreCache.getInstence().getStore().isHasGoodsInfo() && NetUtils.getInstence().isConnect()) {
			new Thread() {
				@Override
				public void run() {
					startLoading();
					mStoreCache.getStore().load(Home.this);
				}
			}.start();
		}
	}

	@Override
	public void complete(Object o) {
		// The load result is expected as a Boolean, where true means the store data was loaded.
		boolean has = (Boolean) o;
		if (has) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mHomePager.notifyDateChanged();
					Cate[] cates = mStoreCache.getStore().getCates();
					// The side bar's current category name is read before `setCate` replaces the
					// list, so the selection can be restored by name. For example, if the name was
					// at index 1 before and is at index 3 in the new list, the pager jumps to 3
					// without animation and the side bar marks 3.
					String current = mSideBar.currentCate();
					mSideBar.setCate(cates);
					if (!TextUtils.isEmpty(current)) {
						for(int i = 0; i < cates.length; i++) {
							if (cates[i].getCate().equals(current)) {
								mHomePager.setCurrentItem(i, false);
								mSideBar.setCurrent(i);
								GoodsListView view = mHomePager.getCurrentGoodsListView();
								if (view != null) {
									view.setCateChangedListener(Home.this);
								}
							}
						}
					}
					SalesActivity sa = mStoreCache.getStore().getSalesActivity();
					mActivityView.setSalesActivity(sa);
					setBannerContent();
					stopLoading();
				}
			});

			// The refresh view reports success or failure after 500 ms, separate from the data
			// update.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshView.refreshSuccess();
				}
			}, 500);

		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshView.refreshFaild();
					stopLoading();
				}
			}, 500);
		}
		// On both success and failure, the reload and store-selection prompts are re-evaluated on
		// the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                addReloadViews();
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		mSideBar.setCurrent(position);
		GoodsListView view = mHomePager.getCurrentGoodsListView();
		if (view != null) {
			view.setCateChangedListener(this);
			view.update();
		}
	}

	@Override
	public void itemClick(int current) {
		mHomePager.setCurrentItem(current, true);
	}

	/**
	 * Feeds each event to the refresh view. Once it reports refreshing, the store is reloaded in
	 * the background, and `complete` later ends the refresh with success or failure.
	 */
	public void refreshEvent(MotionEvent event) {
		mRefreshView.event(event);
		if (mRefreshView.isRefresh()) {
			new Thread() {
				@Override
				public void run() {
					mStoreCache.getStore().load(Home.this);
				}
			}.start();
		}
	}

	@Override
	public void cateChanged(Cate cate) {
		// Categories are compared by reference, so repeated callbacks with the same Cate object
		// leave the side bar's child categories untouched.
		if (mCurrentCate == null) {
			mCurrentCate = cate;
			mSideBar.setChildsCate(cate);
		} else if (mCurrentCate != cate) {
			mCurrentCate = cate;
			mSideBar.setChildsCate(cate);
		}
	}
}
