/*
 * Shows the user's orders in a two-page pager, with current orders on one page and history orders
 * on the other. It also shows a loading spinner, an empty-state panel, a login prompt and a
 * dismissible banner above the history list. A fetch starts from onPageFocus(true) or a reconnect
 * and goes through postRunable to getOrderList. If the user is logged in, getOrderList sends a
 * "myOrders" request; callback fills the shared OrderCache, and updateMyOrder redraws the lists.
 * Long-pressing a history order opens a MenuDialog, which can delete that one order or enter
 * multi-select mode. Multi-select mode shows the top Menu bar for bulk deletion, and every delete
 * ends with a fresh fetch. The mHasPost flag is shared by postRunable and callback, and it keeps
 * fetches from overlapping.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.LoginCache;
import com.k1.store.cache.OrderCache;
import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Order;
import com.k1.store.page.login.LoginConfig;
import com.k1.store.page.order.OrderListView;
import com.k1.store.page.order.OrderPager;
import com.k1.store.utils.LocalUtils;
import com.k1.store.utils.NetUtils;
import com.k1.store.utils.ThreadUtils;
import com.k1.store.utils.TipsUtils;
import com.k1.store.widget.CustomLoading;
import com.k1.store.widget.MenuDialog;

import java.util.ArrayList;
import java.util.List;

import k1.frame.PageActivity;
import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;
import k1.frame.utils.Res;
import k1.frame.views.Title;
import k1.frame.widget.Pager;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPage extends FrameLayout implements OnPageFocusListener, RequestCallback, NetUtils.NetworkListener, OrderListView.LongClickListener, OrderListView.SelectedListener {
	private OrderListView mListView, mHistory;
	/**
	 * The no-argument Handler binds to the looper of the thread running the constructor. Every
	 * view update below is posted through it to get back onto that thread.
	 */
	private Handler mHandler = new Handler();
	private CustomLoading mLoading;
	private Menu mMenu;
	private LoginCache mLoginCache;
	private View mLoginView, mTipsView;
	private MenuDialog mMenuDialog;
	/**
	 * Holds the order that was long-pressed most recently. The dialog's single-delete action reads
	 * it, and each long press overwrites it.
	 */
	private Order mDeleteOrder;
	private OrderPager mOrderPager;
	private boolean mHasPost; 

	public OrderPage(Context context){
		super(context);
		mLoading = new CustomLoading(context);
		mLoginCache = LoginCache.getInstence(context);
		mListView = new OrderListView(context);
		mHistory = new OrderListView(context);
		// Only the history list gets the long-click and selection listeners, so deletion and
		// multi-select apply to history orders alone.
		mHistory.setItemLongClickListener(this);
		mHistory.setSelectedListener(this);
		
		LinearLayout listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.addView(mListView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		LinearLayout historyLayout = new LinearLayout(context);
		historyLayout.setOrientation(LinearLayout.VERTICAL);
		historyLayout.addView(mHistory, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The pager's first page holds current orders and its second holds history. Each list sits
		// inside its own vertical wrapper so that showTipsView can insert the banner above the
		// history list, at index 0 of mHistory's parent.
		mOrderPager = new OrderPager(getContext(), new View[]{listLayout, historyLayout});
		// Stays hidden until updateMyOrder finds at least one cached order.
		mOrderPager.setVisibility(View.GONE);
		addView(mOrderPager, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	private View mEmptyView;
	/**
	 * Checks the cached order count. If it is zero, the empty panel is shown, built once and then
	 * reused; otherwise the panel is hidden if it exists.
	 */
	public void enptyOrderList() {
		int size = OrderCache.getInstence(getContext()).getMyOrders().size();
		if(size > 0) {
			if(mEmptyView != null) mEmptyView.setVisibility(View.INVISIBLE);
		} else {
			if(null == mEmptyView) {
				LinearLayout linear = new LinearLayout(getContext());
				linear.setOrientation(LinearLayout.VERTICAL); 
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				addView(linear, params);
				ImageView iv = new ImageView(getContext());
				iv.setImageResource(R.drawable.empty_orders);
				linear.addView(iv);
				TextView tipsText = new TextView(getContext());
				tipsText.setTextColor(getResources().getColor(R.color.color_text));
				tipsText.setText(getResources().getString(R.string.empty_orders));
				tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				linear.addView(tipsText);
				int padding = Density.getInstence(getContext()).dip2px(20);
				tipsText.setPadding(padding, padding, padding, padding);
				
				Button button = new Button(getContext());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				button.setText(getResources().getString(R.string.gotohome));
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.general_button_selector);
				linear.addView(button);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Assumes the view was created with an Activity context. The button looks
						// up the host pager by Res.pager.id and scrolls it to screen 0, and does
						// nothing if that pager is not found.
						Pager pager = (Pager) ((Activity) (getContext())).findViewById(Res.pager.id);
		        		if(pager != null) {
		        			pager.scrollToScreen(0);
		        		}
					}
				});
				mEmptyView = linear;
			}
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The banner's visibility is stored under "orders_history_tips_show" in LocalUtils "temp" and
	 * defaults to true. Once the user taps cancel it is stored as false, so later calls with
	 * isShow true show nothing.
	 */
	private void showTipsView(boolean isShow) {
		if(isShow) {
			final LocalUtils.Local local = LocalUtils.getInstence("temp");
			if(local.getBoolean("orders_history_tips_show", true)) {
				if(null == mTipsView) {
					ViewGroup vg = (ViewGroup) mHistory.getParent();
					mTipsView = LayoutInflater.from(getContext()).inflate(R.layout.order_history_tips_item, null);
					vg.addView(mTipsView, 0);
					
					mTipsView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							local.putBoolean("orders_history_tips_show", false);
							mTipsView.setVisibility(GONE);
						}
					});
				}
				mTipsView.setVisibility(View.VISIBLE);
			}
		} else {
			if(null != mTipsView) mTipsView.setVisibility(GONE);
		}
	}

	@Override
	public void longClick(Order order) {
		// The dialog is created lazily on the first long press. Later presses reuse it and only
		// replace mDeleteOrder.
		if(null == mMenuDialog) createMenuDialog();
		mDeleteOrder = order;
		mMenuDialog.show();
	}

	private void createMenuDialog() {
		mMenuDialog = new MenuDialog(getContext());
		mMenuDialog.addMenu(R.drawable.selected, "标记多个", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the history list into multi-select mode and slides in the top bar that
				// holds the select and delete buttons.
				mHistory.setSelectable(true);
				mMenuDialog.cancel();
				showMenu();
			}});
		mMenuDialog.addMenu(R.drawable.delete, "删除订单", new OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderCache.getInstence(getContext()).orderDelete(mDeleteOrder, new RequestCallback() {
					@Override
					public void callback(String data) {
						// Status stays -1 when the reply is not JSON or has no numeric "status",
						// so the failure toast is shown. Only a status greater than 0 counts as
						// success.
						int status = -1;
						try {
							JSONObject json = new JSONObject(data);
							status = Integer.valueOf(json.getString("status"));
						} catch (Exception e) {}
						// Refetches the same way postRunable does: a pool thread posts
						// getOrderList back to mHandler. The toast and the dialog close come 1000
						// ms later.
						final Runnable runable = new Runnable() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										getOrderList();
									}
								});
							}
						};
						ThreadUtils.getInstence().postRunnable(runable);
						final int finalStatus = status;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(finalStatus > 0) {
									TipsUtils.showToast(getContext(), R.string.toast_orders_delete_success);
								} else {
									TipsUtils.showToast(getContext(), R.string.toast_orders_delete_faild);
								}
								mMenuDialog.cancel();
							}
						}, 1000);
					}
				});
				// The dialog's loading state stays up until the delayed runnable above cancels the
				// dialog.
				mMenuDialog.showLoading();
			}});
	}

	/**
	 * Always resets the delete counter to 0. Selection mode is left and the bar hidden only if
	 * selection mode was active, and the return value tells the caller whether there was a mode to
	 * leave.
	 */
	public boolean cancelSelectable() {
		selectedCount(0);
		boolean selectable = mHistory.isSelectable();
		if(selectable) {
			mHistory.setSelectable(false);
			hideMenu();
		}
		return selectable;
	}
	
	public void showMenu() {
		// The bar is added lazily as the last child, so it draws over the pager along the top
		// edge.
		if(mMenu == null) {
			mMenu = new Menu(getContext());
			addView(mMenu);
		}
		mMenu.show();
	}
	
	public void hideMenu() {
		if(mMenu != null) mMenu.hide();
	}
	
	/**
	 * show the loading view
	 */
	public void showLoading() {
		OrderCache cache = OrderCache.getInstence(getContext());
		// The spinner appears only when the cache is empty and the empty panel is not showing, so
		// a refresh never covers orders or the empty panel that are already visible.
		if(cache.getMyOrders().size() == 0 && (mEmptyView == null || mEmptyView.getVisibility() != View.VISIBLE)) {
			mLoading.showLoading();
		}
	}
	
	/**
	 * stop the loading 
	 */
	public void stopLoading() {
		mLoading.cancel();
	}
	
	@Override
	public void onPageFocus(boolean isVisible) {
		LogUtils.d("onPageFocus : " + isVisible);
		if (isVisible) { // when the view show, reset the tab title
			Activity a = (Activity) getContext();
			Title title = (Title) a.findViewById(Res.title.id);
			title.setTitle(getResources().getString(R.string.order_tab_name));
			// Fetches on every focus gain, and postRunable ignores the call while a fetch is in
			// flight.
			postRunable();
		} else {
			stopLoading();
		}
	}
	
	@Override
	public void netwrokStatusChanged(boolean isConnnect) {
		// Ignores the isConnnect argument and asks NetUtils directly. Only a connected state
		// triggers the refetch.
		if(NetUtils.getInstence().isConnect()) {
			onPageFocus(true);
		}
	}
	
	private void showLoginTips() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLoading();
				addLoginView();
			}
		}, 1000);/* delay 1s stop the loading view */
	}
	
	/**
	 * Builds the login prompt once and then reuses it. Showing the prompt also hides the pager, so
	 * no stale orders remain visible behind it.
	 */
	private void addLoginView() {
		if(null == mLoginView) {
			LinearLayout linear = new LinearLayout(getContext());
			linear.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			addView(linear, params);
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.login);
			linear.addView(iv);
			TextView tipsText = new TextView(getContext());
			tipsText.setTextColor(getResources().getColor(R.color.color_text));
			tipsText.setText("您还未登陆,请您先登陆");
			tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			linear.addView(tipsText);
			int padding = Density.getInstence(getContext()).dip2px(20);
			tipsText.setPadding(padding, padding, padding, padding);
			
			Button button = new Button(getContext());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			button.setText(getResources().getString(R.string.regiest_login));
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.general_button_selector);
			linear.addView(button);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("login_type", 1);
					// Opens the LoginConfig page with "login_type" set to 1 in the bundle.
					PageActivity.open(getContext(), LoginConfig.class, b);
				}
			});
			mLoginView = linear;
		}
		mLoginView.setVisibility(View.VISIBLE);
		mOrderPager.setVisibility(View.GONE);
	}
	
	/**
	 * mHasPost guards against overlapping fetches: it is set here and cleared only after a
	 * response has been handled, when the user is found logged out, or when there is no
	 * connection. If a request never calls back, later focus events will not fetch again.
	 */
	private void postRunable() {
		if(!mHasPost) {
			// Skips the spinner while the login prompt is visible, so the two do not overlap.
			if(null == mLoginView || mLoginView.getVisibility() != View.VISIBLE) showLoading();
			mHasPost = true;
			// The pool thread only posts back to mHandler, so getOrderList always runs on the
			// handler's thread, one hop later.
			final Runnable runable = new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							getOrderList();
						}
					});
				}
			};
			ThreadUtils.getInstence().postRunnable(runable);
		}
	}
	
	private void getOrderList() {
		// With no connection nothing is fetched and mHasPost is cleared, so the reconnect
		// (netwrokStatusChanged re-enters onPageFocus) or the next focus fetches again.
		if(NetUtils.getInstence().isConnect()) {
			// When logged out, the cache is cleared and both lists are redrawn from it, which
			// empties them, before the login prompt appears.
			if(!mLoginCache.isLogin()) {
				OrderCache cache = OrderCache.getInstence(getContext());
				cache.clean();
				mOrderPager.setVisibility(View.GONE);
				mListView.updata(cache.getNewOrders());
				mHistory.updata(cache.getHistoryOrders());
				showLoginTips();
				mHasPost = false;
			} else {
				if(mLoginView != null) mLoginView.setVisibility(View.GONE);
				JSONObject json = new JSONObject();
				try {
					// If reading the uid throws, the request is still sent, with whatever fields
					// were set before the failure.
					json.put("uid", mLoginCache.getUser().getUid());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The reply comes back to this object's callback method below.
				new HttpRequest(this).postRequestOnChildThread("myOrders", json);
			}
		} else {
			mHasPost = false;
		}
	}

	@Override
	public void callback(String data) {
		// Example: a reply of three JSON objects clears the cache and then stores three Order
		// instances through putMyOrder.
		OrderCache orderCache = OrderCache.getInstence(getContext());
		// The cache is cleared only once the reply reads as a JSON array, so a failed request or
		// an error reply keeps the orders shown; an array that fails partway leaves the orders
		// parsed so far.
		try {
			JSONArray list = new JSONArray(data);
			orderCache.clean();
			for(int i = 0; i < list.length(); i++) {
				JSONObject order = list.getJSONObject(i);
				Order o = new Order(order);
				orderCache.putMyOrder(o);
            }
		} catch (Exception e) {}
		// The view updates are posted to mHandler instead of running here, so this method never
		// touches views itself.
		updateMyOrder();
		// mHasPost is cleared only after this 2000 ms pause, so no new fetch can start until two
		// seconds after a reply.
		SystemClock.sleep(2000);
		mHasPost = false;
	}
	
	public void updateMyOrder() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OrderCache cache = OrderCache.getInstence(getContext());
				// Only ever makes the pager visible here. It is hidden elsewhere, by the login
				// paths.
				if(cache.getMyOrders().size() > 0) mOrderPager.setVisibility(View.VISIBLE);
				mListView.updata(cache.getNewOrders());
				mHistory.updata(cache.getHistoryOrders());
				// The banner is requested whenever history is non-empty, and it still appears only
				// if the user has not dismissed it.
				if(cache.getHistoryOrders().size() > 0) {
					showTipsView(true);
				} else {
					showTipsView(false);
				}
				enptyOrderList();
				stopLoading();
			}
		});
	}
	
	@Override
	public void selectedCount(int count) {
		if(null != mMenu) mMenu.setDeleteCount(count);
	}
	
	/**
	 * A 40dp top bar with two equal-width buttons and a 1dp divider between them. It starts out
	 * INVISIBLE and appears only through show().
	 */
	class Menu extends LinearLayout implements OnClickListener {
		private TextView mSelectAll, mDelete;
		private Density mDensity;
		/**
		 * Handles bulk-delete replies the same way as the single delete: a status greater than 0
		 * means success, and a list refetch follows. After the toast it also leaves selection mode
		 * through cancelSelectable.
		 */
		private RequestCallback mDeleteCallback = new RequestCallback() {
				@Override
				public void callback(String data) {
					int status = -1;
					try {
						JSONObject json = new JSONObject(data);
						status = Integer.valueOf(json.getString("status"));
					} catch (Exception e) {}
					final Runnable runable = new Runnable() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									getOrderList();
								}
							});
						}
					};
					ThreadUtils.getInstence().postRunnable(runable);
					final int finalStatus = status;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(finalStatus > 0) {
								TipsUtils.showToast(getContext(), R.string.toast_orders_delete_success);
							} else {
								TipsUtils.showToast(getContext(), R.string.toast_orders_delete_faild);
							}
							mMenuDialog.cancel();
							cancelSelectable();
						}
					}, 1000);
				}
			};
		
		public Menu(Context context){
			super(context);
			setBackgroundColor(Color.WHITE);
			mDensity = Density.getInstence(context);
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mDensity.dip2px(40), Gravity.TOP));
			mSelectAll = addButton(R.drawable.select_all, "反选", this);
			View v = new View(context);
			v.setBackgroundColor(getResources().getColor(R.color.color_k1));
			addView(v, mDensity.dip2px(1), LayoutParams.MATCH_PARENT);
			mDelete = addButton(R.drawable.delete, "删除", this);
			setDeleteCount(0);
			setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Each button gets weight 1 inside the horizontal bar, so the two split the width equally.
		 * An icon id of 0 or less leaves the button without a drawable.
		 */
		private TextView addButton(int icon, String text, OnClickListener click) {
			TextView tv = new TextView(getContext());
			tv.setTextColor(Res.color.k1);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			int padding = mDensity.dip2px(25);
			int verticalPadding = mDensity.dip2px(0);
			tv.setPadding(padding, verticalPadding, padding, verticalPadding);
			tv.setOnClickListener(click);
			tv.setText(text);
			tv.setBackgroundResource(R.drawable.general_selector);
			if(icon > 0) {
				tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				tv.setCompoundDrawablePadding(padding);
			}
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			addView(tv, params);
			return tv;
		}
		
		public void setDeleteCount(int count) {
			// Example: with three orders selected the label reads "删除(3)".
			mDelete.setText("删除(" + count + ")");
		}

		@Override
		public void onClick(View v) {
			if(v == mDelete) {
				// Collects the history orders whose selected flag is set. With at least one, a
				// confirm dialog runs the bulk delete from its second button; with none, a toast
				// is shown instead.
				List<Order> orders = OrderCache.getInstence(getContext()).getHistoryOrders();
				final List<Order> deletes = new ArrayList<Order>();
				for(Order order : orders) {
					if(order.isSelected()) deletes.add(order);
				}
				if(deletes.size() > 0) {
					TipsUtils.createDialog(getContext(), R.string.dialog_delete_order_tips_message)
							.setButtonText(R.string.dialog_delete_order_tips_cancel, R.string.dialog_delete_order_tips_sure)
							.setButton2OnClick(new OnClickListener() {
								@Override
								public void onClick(View v) {
									OrderCache.getInstence(getContext()).ordersDelete(deletes, mDeleteCallback);
									mMenuDialog.showLoading();
								}}).show();
				} else {
					TipsUtils.showToast(getContext(), R.string.toast_select_delete_orders);
				}
			} else if(v == mSelectAll) {
				// Hands the selection change to the history list, which reports the new count back
				// through selectedCount.
				mHistory.selectAll();
			}
		}

		public void show() {
			setVisibility(View.VISIBLE);
			// Slides the bar down from one bar-height above its place to its resting position over
			// 200 ms.
			TranslateAnimation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
								TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
			a.setDuration(200);
			startAnimation(a);
		}

		public void hide() {
			// Visibility is set before the animation starts. A parent still draws a child that has
			// a running animation, so the slide-up plays and the bar disappears when it ends.
			setVisibility(View.INVISIBLE);
			TranslateAnimation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
								TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
			a.setDuration(200);
			startAnimation(a);
		}
	}
}
