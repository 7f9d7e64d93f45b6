/*
 * Hosts the home screen: a Page built from LauncherConfig, with a title and the tabbed pages that
 * HomeAdapter supplies. On create it makes sure a store is chosen: from the "storeID" extra, from
 * a store list loaded once location finishes, or by opening the store map page. It then builds the
 * UI in init. init runs again whenever the current store changes and replaces the whole content
 * view, so views are looked up each time instead of being held. Lifecycle callbacks pass focus,
 * network and pause/resume events to the pager page currently shown.
 */
package com.k1.store.page.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.k1.store.BaseActivity;
import com.k1.store.R;
import com.k1.store.cache.LocationInfo;
import com.k1.store.cache.StoreCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.net.UpdateUtils;
import com.k1.store.page.store.StoreMapConfig;
import com.k1.store.utils.LocalUtils;
import com.k1.store.utils.NetUtils;
import com.k1.store.utils.Res;
import com.k1.store.utils.TipsUtils;
import com.k1.store.widget.ActivityView;
import com.k1.store.widget.CustomDialog;

import java.util.List;

import k1.frame.PageActivity;
import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Density;
import k1.frame.views.Page;
import k1.frame.views.Title;
import k1.frame.widget.Pager;
import k1.frame.widget.TabBar;
import k1.frame.widget.TabItem;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class HomeActivity extends BaseActivity implements LoadCompleteListener, LocationInfo.LocationInfoListener{ 
	/**
	 * Root view set by init and replaced on each rebuild, so the ActivityView lookups in onResume
	 * and onPause always search the latest page.
	 */
	private Page mLauncherPage;
	/**
	 * Cart total recorded at the last pause or resume; onResume compares against it so the home
	 * and cart pages are refreshed only when the total changed in between.
	 */
	private int mCurrentCartCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		//判断是否选择过门店 
		final StoreCache.Store current = StoreCache.getInstence().getStore();
		// A store passed in the launching intent takes priority over the saved one.
		if(getIntent().getStringExtra("storeID")!=null){
			//选择了门店
			String id = getIntent().getStringExtra("storeID");
			StoreCache.getInstence().changeStore(id);
		}else if(current.getStoreID().equals("-1") ){
			final LocationInfo loc = LocationInfo.getInstence();
			// If location has already finished, the result is used now; otherwise this activity
			// registers as a listener, and location() continues the same flow later.
			if(loc.isLoadFinished()){
				if(loc.isHasLocation()){
					//定位完成，加载门店信息
					StoreCache.getInstence().loadStorelist(loc.getLocationJson(),this);
				}else{
					//定位失败，转入门店选择界面
					gotoAddressSelectedPage();
				}
			}else{
				//定位未完成，添加完成的监听
				loc.addLocationListener(this); 
			}
		}

		// Runs even while a store is still being resolved; complete() builds again once a single
		// store has been picked.
		init();
	}
	
	/**
	 * Loads the store list from the location JSON; the result arrives in complete().
	 */
	@Override
	public void location(final LocationInfo loc) { 
		//定位完成，加载门店信息
		StoreCache.getInstence().loadStorelist(loc.getLocationJson(),this);
	}

	@Override
	public void complete(Object obj) { 

		// The work is posted to the UI thread because it switches stores, rebuilds views and may
		// open another page.
		runOnUiThread(new Runnable(){
			@Override
			public void run() { 
				List<StoreCache.Store> list = StoreCache.getInstence().getStoreList();
				// An empty list or more than one store sends the user to the map page to pick;
				// exactly one store is chosen automatically.
				if(list.size()==0){ 
					//转入门店选择界面
					gotoAddressSelectedPage();
					
				}else if(list.size() == 1){ 
					String id = list.get(0).getStoreID();
					StoreCache.getInstence().changeStore(id);
					//刷新数据
					init();
					// init replaced the content view, so the new pager is looked up and its
					// current page is told it has focus, as onResume does.
					Pager pager = (Pager) findViewById(k1.frame.utils.Res.pager.id);
					if(pager!=null){
						View currentPage = pager.getCurrentPage();
						if(currentPage instanceof OnPageFocusListener){
							((OnPageFocusListener)currentPage).onPageFocus(true);
						}
					}
					
				}else{ 
					gotoAddressSelectedPage(); 
				}
			}});
		
	}
	

	/**
	 * Each call creates a fresh Page from LauncherConfig and sets it as the content view, dropping
	 * the previous view tree.
	 */
	private void init(){ 
		// The page is built for the current store, so a pending change needs no rebuild in onResume.
		StoreCache.getInstence().isStoreChanged();
		mLauncherPage = new Page(this, new LauncherConfig());
		//沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			Window window = getWindow();  
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			//通知栏所需颜色  
			int statusBarColor = Res.color.k1;  
			if (statusBarColor != 0) {  
				// A view of status-bar height, inserted at index 0 of the page, fills the area
				// under the translucent status bar with the theme color and pushes the title below
				// it.
				View statusBarView = new View(this);  
				statusBarView.setBackgroundColor(statusBarColor);  
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(  
						ViewGroup.LayoutParams.MATCH_PARENT,  
						Density.getInstence(this).getStatusBarHeight());  
				statusBarView.setLayoutParams(lp);  
				mLauncherPage.addView(statusBarView,0);  
			}  
		}
		//设置View
		setContentView(mLauncherPage);

		// The tab items only exist after setContentView, so the cart badge is set here.
		updateTabItemCount();
		//设置分割线
		TabBar bar = (TabBar) findViewById(k1.frame.utils.Res.tabbar.id);
		if(bar!=null){
			bar.setTopLine(Color.rgb(226, 226, 226));
		} 


		// Runs on every build; checkUpdate itself decides from the stored time whether a request
		// is made.
		checkUpdate();
	}
	private void gotoAddressSelectedPage(){
		PageActivity.open(this,StoreMapConfig.class);
	}

	//检查更新
	private void checkUpdate() {
		// The last check time is read from local storage "temp" under "vertion_check_time". For
		// example, if it was saved one hour ago, elapsed is 3,600,000 ms, below DAY_IN_MILLIS
		// (86,400,000), so no request is sent.
		LocalUtils local = LocalUtils.getInstence("temp");
		long time = local.getLong("vertion_check_time");

		long cur = System.currentTimeMillis();
		long elapsed = cur - time;
		//每天检查一次更新
		if(elapsed>=DateUtils.DAY_IN_MILLIS){
			UpdateUtils.getInstence().checkUpdate(new LoadCompleteListener(){
				@Override
				public void complete(Object obj) {
					// A null result shows nothing; otherwise the JSON decides whether an update
					// dialog appears.
					if(obj==null)return;
					JSONObject json = (JSONObject) obj;
					if(UpdateUtils.getInstence().isNeedUpdate(json)){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Title and text are set only from a non-empty update message and
								// log; when both exist, both are shown, the log as the main
								// message in the theme color at size 16.
								CustomDialog dialog = TipsUtils.createDialog(HomeActivity.this,"");
								String msg = UpdateUtils.getInstence().getUpdateMessage((JSONObject)obj);  
								if(!TextUtils.isEmpty(msg)){
									dialog.setTitle(R.string.dialog_check_update_title);
									dialog.setMessageLevel2(msg);
								}
								String log = UpdateUtils.getInstence().getUpdateLog((JSONObject)obj);
								if(!TextUtils.isEmpty(log)){
									dialog.setTitle(R.string.dialog_check_update_title);   
									dialog.setMessage(log,Res.color.k1,16);
								}
								dialog.setButtonText(R.string.dialog_check_update_cancel,R.string.dialog_check_update_sure); 
								// Confirming switches the pager to index 3, which HomeAdapter maps
								// to MinePage, and passes it the update JSON to download.
								dialog.setButton2OnClick(new View.OnClickListener(){ 
									@Override
									public void onClick(View v) { 
										Pager pager = (Pager) findViewById(k1.frame.utils.Res.pager.id);
										pager.scrollToScreen(3);
										MinePage page = (MinePage) pager.getCurrentPage();
										page.download((JSONObject)obj);
									}});
								dialog.show();
							}});  
					}
				}});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//检查店铺
		if(StoreCache.getInstence().isStoreChanged()){
			init();
		}

		//检查购物车
		int count = StoreCache.getInstence().getStore().getCart().getAllCount();
		if(mCurrentCartCount!=count){
			updateCartGoodsListData();
		} 
		// Updated on every resume so the next comparison starts from the current total.
		mCurrentCartCount = count;
		
		//通知监听
		Pager pager = (Pager) findViewById(k1.frame.utils.Res.pager.id);
		if(pager!=null){
			View currentPage = pager.getCurrentPage();
			if(currentPage instanceof OnPageFocusListener){
				((OnPageFocusListener)currentPage).onPageFocus(true);
			}
		}
		
		// ActivityView.ID is the tag the ActivityView carries; it is looked up by it here and in
		// onPause.
		ActivityView activity = (ActivityView) mLauncherPage.findViewWithTag(ActivityView.ID);
		if(activity!=null)activity.resume();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//1.取消订单选择状态
		//2.关闭预览图
		//3.关闭扩展条目
		//4.提示退出
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			// Each step that applies returns true and stops there; the exit dialog appears only
			// when none applies. Back is always consumed, and every other key goes to the
			// superclass.
			Pager pager = (Pager) findViewById(k1.frame.utils.Res.pager.id);
			View currentPage = pager.getCurrentPage();
			if(currentPage instanceof OrderPage){
				OrderPage page = (OrderPage) currentPage;
				boolean cancel = page.cancelSelectable();
				if(cancel){
					//取消选择模式
					return true;
				} 
			}else if(currentPage instanceof Home){
				//关闭预览图
				Home home = (Home) currentPage;
				if(home.isPreviewShow()){
					home.hidePreview();
					return true;
				}
				//关闭扩展条目
				if(home.isExtendShow()){
					home.hideExtendView();
					return true;
				}
			}
			//提示退出
			showExitDialog(); 
		}else{
			return super.onKeyDown(keyCode,event);
		}
		return true;
	}
	
	/**
	 * Only the confirm button is given a handler here, and it finishes the activity.
	 */
	private void showExitDialog(){ 
		CustomDialog dialog = TipsUtils.createDialog(this,R.string.dialog_exit_message);
	    dialog.setButtonText(R.string.dialog_exit_cancel,R.string.dialog_exit_sure); 
	    dialog.setButton2OnClick(new View.OnClickListener(){ 
	        @Override
	        public void onClick(View v) {
				finish();
	        }}); 
	    
	    dialog.show();
	}

	@Override
	public void netwrokStatusChanged(boolean connected) {
		super.netwrokStatusChanged(connected);
		// Only reconnection is passed on, and only to the visible page if it implements
		// NetworkListener.
		if(connected){
			//回调网络重新连接通知
			Pager pager = (Pager) findViewById(k1.frame.utils.Res.pager.id);
			View currentPage = pager.getCurrentPage();
			if(currentPage instanceof NetUtils.NetworkListener){
				((NetUtils.NetworkListener)currentPage).netwrokStatusChanged(connected);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving the count here means cart changes made while this activity is paused cause a
		// refresh in onResume.
		mCurrentCartCount = StoreCache.getInstence().getStore().getCart().getAllCount();
		
		ActivityView activity = (ActivityView) mLauncherPage.findViewWithTag(ActivityView.ID);
		if(activity!=null)activity.pause();
	}

	/**
	 * Starts the title's loading indicator only while the current store has no goods info yet.
	 */
	public void showLoading(){
		StoreCache.Store store = StoreCache.getInstence().getStore();
		if(!store.isHasGoodsInfo()){
			Title title = (Title) findViewById(k1.frame.utils.Res.title.id);
			title.startLoading();
		} 
	}  
	
	/**
	 * 更新购物车
	 */
	public void updateCartGoodsListData() { 
		//主页
		Home currentPage = (Home) findViewById(Res.id.home);
		if(currentPage!=null){
			currentPage.notifyPagerUpdate();
		}
		//购物车
		CartPage cartPage = (CartPage) findViewById(Res.id.cart_pager);
		if(cartPage!=null){
			cartPage.updata();
		}

	}
	public void updateTabItemCount() {
		// A count of zero leaves the badge as it is; the tab is found by the id HomeAdapter gives
		// the cart tab.
		int count = StoreCache.getInstence().getStore().getCart().getAllCount();
		//接口完成前，不显示数字
		if(count != 0){
			//底部商品数量更新
			TabItem item = (TabItem) findViewById(Res.id.cart_item_id);
			if(item==null)return;
			item.setCount(count,false);
		} 
	}
 
	/**
	 * Returns two configs in this order: a centered title with the app name, OPTION_NONE and no
	 * loading, then HomeAdapter as the content.
	 */
	class LauncherConfig implements IPage{
		@Override
		public Config[] getConfigs(Context context) {
			TitleConfig title = new TitleConfig(){
				@Override
				public String getTitle() {  
					return getResources().getString(R.string.app_name);
				}

				@Override
				public int getOption() { 
					return OPTION_NONE;
				}
				
				@Override
				public boolean getLoading() {  
					return false;
				}  

				@Override
				public int getLoadingColor() { 
					return Res.color.k1;
				}

				@Override
				public int getGravity() {
					return Gravity.CENTER;  
				}};
			Config content = new HomeAdapter(context);
			return new Config[]{title,content};
		} 
	}
}
