/*
 * Shows one order's details in a pull-to-refresh scroll page and lets the user act on the order.
 * The constructor inflates the layout, wires the buttons and builds mOrderJson from the hosting
 * Activity's Intent. That same {uid, o_sn} body is sent with every request. onResume asks for
 * "orderDetail", and callback parses the reply into mOrder, then posts initViewData through
 * mHandler to rebuild the status, action buttons, goods rows, evaluation, detail rows and totals.
 * Button taps go through requestServer, which always follows up with a fresh detail request.
 * Payment goes through gotoAlipay and alipayCallback, which hand the server's reply to PayUtils.
 */
package com.k1.store.page.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.k1.store.R;
import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Evaluate;
import com.k1.store.obj.Order;
import com.k1.store.page.GeneralView;
import com.k1.store.page.evaluate.EvaluateConfig;
import com.k1.store.pay.alipay.PayUtils;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.Res;
import com.k1.store.utils.TipsUtils;
import com.k1.store.utils.Utils;
import com.k1.store.widget.StepView;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.libone.PayResultCallBack;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import k1.frame.PageActivity;
import k1.frame.utils.Density;
import k1.frame.utils.LogUtils;
import k1.frame.views.Title;
import k1.frame.widget.RefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailView extends GeneralView implements View.OnClickListener, RequestCallback, View.OnTouchListener, PayResultCallBack {

    /**
     * Endpoint that PaymentTask posts a serialized PaymentRequest to; the reply is forwarded as
     * the charge to PaymentActivity.
     */
    public static final String URL = "http://218.244.151.190/demo/charge";

    private ImageView mStatusIcon;
    private TextView mStatusView;
    /**
     * The first seven buttons get their visibility together from showActionButton on every status
     * update. mDelete is not among them, so it keeps the GONE set in the constructor.
     */
    private Button mFinish, mApply, mCancel, mHasten, mPay, mEvaluate, mChangeOffline, mDelete;
    private Button mCallSellerButton;
    private StepView mStep;
    /**
     * Request body with "uid" and "o_sn", reused by every request this view sends. It stays null
     * when either Intent extra is empty, and requestOrderDetail then sends nothing.
     */
    private JSONObject mOrderJson;
    /**
     * Replaced on each successfully parsed detail reply; the click handlers, gotoAlipay and
     * initViewData all read this latest instance.
     */
    private Order mOrder;
    private Density mDensity;
    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that
     * builds the view. The callbacks post their UI work here.
     */
    private Handler mHandler;
    /**
     * Added after the ScrollView, so it is drawn on top of it. Its isLoading() state tells
     * callback whether a reply belongs to a pull-to-refresh or to a plain load.
     */
    private RefreshView mRefreshView;

    public OrderDetailView(Context context) {
        super(context);
        setId(Res.id.order_detail_view);
        // Inflated with no parent; addView on the next lines supplies MATCH_PARENT sizing instead
        // of the layout's root params.
        ScrollView v = (ScrollView) LayoutInflater.from(context).inflate(R.layout.activity_orderdetail, null);
        // The touch listener on the ScrollView implements the pull-down gesture in onTouch.
        v.setOnTouchListener(this);
        addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mStatusIcon = (ImageView) findViewById(R.id.order_status_icon);
        mStatusView = (TextView) findViewById(R.id.order_status);
        mFinish = (Button) findViewById(R.id.finish);
        mFinish.setOnClickListener(this);
        mApply = (Button) findViewById(R.id.apply);
        mApply.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mHasten = (Button) findViewById(R.id.hasten);
        mHasten.setOnClickListener(this);
        mPay = (Button) findViewById(R.id.pay);
        mPay.setOnClickListener(this);
        mEvaluate = (Button) findViewById(R.id.evaluate);
        mEvaluate.setOnClickListener(this);
        mChangeOffline = (Button) findViewById(R.id.change_offline);
        mChangeOffline.setOnClickListener(this);
        mDelete = (Button) findViewById(R.id.delete);
        mDelete.setVisibility(View.GONE);
        mDelete.setOnClickListener(this);
        mCallSellerButton = (Button) findViewById(R.id.call_seller);
        // INVISIBLE rather than GONE keeps the button's space reserved until callback learns
        // whether a seller phone exists.
        mCallSellerButton.setVisibility(View.INVISIBLE);
        mCallSellerButton.setOnClickListener(this);

        mDensity = Density.getInstence(context);
        mHandler = new Handler();
        mRefreshView = new RefreshView(context);
        addView(mRefreshView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Must run in the constructor so mOrderJson is ready before onResume issues the first
        // request.
        initOrderJson();
    }

    /**
     * Starts a fetch and the title spinner. callback later stops the spinner through stopLoading,
     * about 300 ms after a successful parse.
     */
    public void onResume() {
        requestOrderDetail();
        showLoading();
    }

    /**
     * Besides the order keys, reads two flags that make callback start payment automatically once
     * the order arrives. With no Intent at all, the page shows an error toast and closes.
     */
    private void initOrderJson() {
        Intent intent = ((Activity) getContext()).getIntent();
        if (intent != null) {
            mAlipay = intent.getBooleanExtra("alipay", false);
            mWxmpay = intent.getBooleanExtra("wxmpay", false);

            String uid = intent.getStringExtra("uid");
            String o_sn = intent.getStringExtra("order_id");

            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(o_sn)) {
                mOrderJson = new JSONObject();
                try {
                    mOrderJson.put("uid", uid);
                    mOrderJson.put("o_sn", o_sn);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            TipsUtils.showToast(getContext(), R.string.toast_request_order_detail_error);
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Silently does nothing when initOrderJson could not build a body, so the page stays empty in
     * that case.
     */
    private void requestOrderDetail() {
        if (mOrderJson != null) {
            new HttpRequest(this).postRequestOnChildThread("orderDetail", mOrderJson);
        }
    }

    /**
     * Pull gesture state. mRefreshable is set on ACTION_DOWN only when the ScrollView is at its
     * top. mRefreshing turns on once the drag passes the edge slop. mStartY holds the raw Y of the
     * down event. mEdgeSlop caches the platform slop in pixels.
     */
    private boolean mRefreshable;
    private boolean mRefreshing;
    private float mStartY;
    private int mEdgeSlop;

    /**
     * Reads the slop lazily because 0 marks "not yet read"; after the first call the cached value
     * is returned.
     */
    private int getEdgeSlop() {
        if (mEdgeSlop == 0) {
            mEdgeSlop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();
        }
        return mEdgeSlop;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Example with an assumed slop of 24 px: down at raw Y 400 with scrollY 0 arms the
        // gesture. A move to 430 gives len 30 > 24, so mRefreshing starts. From then on every move
        // goes to refreshEvent and returns true, so the ScrollView does not scroll. A down while
        // scrolled (scrollY > 0) disarms the pull for the whole gesture.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (v.getScrollY() > 0) {
                mRefreshable = false;
            } else {
                mStartY = ev.getRawY();
                mRefreshable = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mRefreshable) {
                if (!mRefreshing) {
                    float len = ev.getRawY() - mStartY;
                    if (len > getEdgeSlop()) {
                        mRefreshing = true;
                    }
                }
                if (mRefreshing) {
                    refreshEvent(ev);
                    return true;
                } else {
                    break;
                }
            } else {
                break;
            }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // The flag is copied before the reset so the closing up or cancel event still reaches
            // RefreshView when a pull was active.
            boolean r = this.mRefreshing;
            mStartY = 0;
            mRefreshable = false;
            this.mRefreshing = false;
            if (r) {
                refreshEvent(ev);
                return true;
            } else {
                break;
            }
        }
        // Events not taken by the pull are handed to the ScrollView directly and its result is
        // returned; when that is true, the framework does not call onTouchEvent a second time.
        return v.onTouchEvent(ev);
    }

    /**
     * Forwards each event to RefreshView. requestOrderDetail runs for every forwarded event on
     * which isRefresh() reports true.
     */
    public void refreshEvent(MotionEvent event) {
        mRefreshView.event(event);
        if (mRefreshView.isRefresh()) {
            requestOrderDetail();
        }
    }

    @Override
    public void onClick(View v) {
        // Checked by reference before the id switch because this button has no case there. It
        // dials the phone of the currently loaded order.
        if (mCallSellerButton == v) {
            Utils.call(getContext(), mOrder.getSellerPhone());
            return;
        }
        // Only the hasten and delete cases assign this and fall through to the request below;
        // every other handled case returns early.
        String interfaceType = null;
        switch (v.getId()) {
        case R.id.finish: // 完成
            // The confirm dialogs send their request only from the second button; the first button
            // just closes the dialog.
            TipsUtils.createDialog(getContext(), R.string.dialog_order_finish_message)
                    .setButtonText(R.string.dialog_order_finish_cancel, R.string.dialog_order_finish_sure)
                    .setButton2OnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestServer("orderComplete");
                        }
                    }).show();
            return;

        // Both the apply and the cancel button send the same "orderCancel" request.
        case R.id.apply:
        case R.id.cancel: // 申请取消
            TipsUtils.createDialog(getContext(), R.string.dialog_message_cancel_order)
                    .setButtonText(R.string.dialog_cancel_cancel_order, R.string.dialog_sure_cancel_order)
                    .setButton2OnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestServer("orderCancel");
                        }
                    }).show();
            return;

        case R.id.hasten: // 催单
            interfaceType = "orderHasten";
            break;

        case R.id.pay: // 付款
            // The pay button always takes the gotoAlipay route, whatever the order's pay mode.
            gotoAlipay(mOrder);
            return;

        case R.id.evaluate: // 评价
            // Passes uid, oid and the goods ids, in goods-list order, under "list" to the
            // EvaluateConfig page.
            Bundle bundle = new Bundle();
            bundle.putString("uid", mOrder.getUid());
            bundle.putString("oid", mOrder.getOid());
            List<Order.Goods> glist = mOrder.getGoodsList();
            ArrayList<CharSequence> idlist = new ArrayList<CharSequence>();
            for (int k = 0; k < glist.size(); k++) {
                Order.Goods goods = glist.get(k);
                String goodsid = goods.getGoodsid();
                idlist.add(goodsid);
            }
            bundle.putCharSequenceArrayList("list", idlist);
            PageActivity.open(getActivity(), EvaluateConfig.class, bundle);
            return;

        case R.id.change_offline: // 转为货到付款
            TipsUtils.createDialog(getContext(), R.string.dialog_payoffline_message)
                    .setButtonText(R.string.dialog_payoffline_cancel, R.string.dialog_payoffline_sure)
                    .setButton2OnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestServer("paymentByOnlineToCash");
                        }
                    }).show();
            return;

        case R.id.delete:
            interfaceType = "orderDelete";
            break;
        }
        // Hasten and delete are sent without confirmation.
        requestServer(interfaceType);
    }

    /**
     * Posts interfaceType as the interface name with mOrderJson. The reply is judged by its
     * integer "status": a value above 0 counts as success. A reply that is not JSON, or has no
     * such key, leaves status at 0 and shows the failure toast. For example, {"status":1} after
     * "orderHasten" toasts the hasten message, while {"status":0} toasts the generic failure.
     */
    private void requestServer(String interfaceType) {
        new HttpRequest(new RequestCallback() {
            @Override
            public void callback(String data) {
                LogUtils.d("action : " + data);
                // Refreshes the order whatever the outcome, so buttons and status follow the
                // server's new state.
                requestOrderDetail(); // 操作后刷新订单状态

                int status = 0;

                try {
                    status = (new JSONObject(data)).getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (status > 0) {
                    if (interfaceType.equals("orderComplete")) {
                        showToast("\u8ba2\u5355\u5b8c\u6210");
                    } else if (interfaceType.equals("orderCancel")) {
                        showToast("\u6210\u529f\u7533\u8bf7\u53d6\u6d88");
                    } else if (interfaceType.equals("orderHasten")) {
                        showToast("\u50ac\u5355\u6210\u529f");
                    } else if (interfaceType.equals("paymentByOnlineToCash")) {
                        showToast("\u6210\u529f\u8f6c\u4e3a\u8d27\u5230\u4ed8\u6b3e");
                    } else if (interfaceType.equals("orderDelete")) {
                        showToast("\u5220\u9664\u6210\u529f");
                        // A successful delete closes the page because the order no longer exists
                        // to show.
                        getActivity().finish();
                    }
                } else {
                    showToast("\u64cd\u4f5c\u5931\u8d25");
                }
            }
        }).postRequestOnChildThread(interfaceType, mOrderJson);
    }

    /**
     * Posting through mHandler lets callers on any thread show the toast on the Handler's thread.
     */
    private void showToast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TipsUtils.showToast(getContext(), text);
            }
        });
    }

    @Override
    public void showLoading() {
        Activity activity = (Activity) getContext();
        Title title = (Title) activity.findViewById(k1.frame.utils.Res.title.id);
        title.startLoading();
    }

    @Override
    public void stopLoading() {
        Activity activity = (Activity) getContext();
        Title title = (Title) activity.findViewById(k1.frame.utils.Res.title.id);
        title.stopLoading();
    }

    /**
     * The reply must be a JSON array whose first element is the order. "[]" or non-JSON text
     * throws, which lands in the catch below. Auto-payment runs only when the "alipay" flag is set
     * and the pay mode is "2". gotoAlipay clears both flags, so a later refresh does not pay
     * again.
     */
    @Override
    public void callback(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONObject json = jsonArray.getJSONObject(0);
            mOrder = new Order(json);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mOrder.getSellerPhone() != null) {
                        mCallSellerButton.setVisibility(View.VISIBLE);
                    } else {
                        mCallSellerButton.setVisibility(View.INVISIBLE);
                    }

                }
            });

            String payMode = mOrder.getPayMode();
            if (mAlipay && !TextUtils.isEmpty(payMode) && payMode.equals("2")) { // 在线支付
                gotoAlipay(mOrder);
            } else if (mWxmpay && !TextUtils.isEmpty(payMode)) { // 微信支付
                if (payMode.equals("3")) {

                }
            }
            // After a pull, the view rebuild waits 1500 ms, while the 300 ms task below finishes
            // the refresh animation first. On a plain load, the rebuild happens at once and the
            // title spinner stops 300 ms later. isLoading() is read here when posting, but read
            // again inside the 300 ms task when it runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initViewData(mOrder);
                }
            }, mRefreshView.isLoading() ? 1500 : 0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshView.isLoading()) {
                        mRefreshView.refreshSuccess();
                    } else {
                        stopLoading();
                    }
                }
            }, 300);
        } catch (Exception e1) {
            // A failed pull-to-refresh keeps the order shown; only a failed first load closes the page.
            if (!mRefreshView.isLoading()) {
                getActivity().finish();
            }
            // Shows a refresh-failed state for a pull; otherwise shows a toast.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshView.isLoading()) {
                        mRefreshView.refreshFaild();
                    } else {
                        TipsUtils.showToast(getContext(), R.string.toast_get_order_detail_faild);
                    }
                }
            });
        }
    }

    /**
     * Set only from the Intent in initOrderJson and cleared in gotoAlipay, so the automatic
     * payment in callback happens at most once per page.
     */
    private boolean mAlipay;
    private boolean mWxmpay;

    /**
     * Takes the order's pay JSON and adds a "goods" array of {s_name, quantity}, one entry per
     * goods item. It wraps that under "order" and posts it as "aliPayRequest". With two goods, the
     * body is {"order":{…,"goods":[{…},{…}]}}. If one goods entry fails to build, only that entry
     * is left out.
     */
    private void gotoAlipay(Order order) {
        mAlipay = false;
        mWxmpay = false;
        JSONObject orderJson = new JSONObject();
        JSONObject json = order.getPayJson();

        JSONArray goodsArray = new JSONArray();
        List<Order.Goods> goodslist = order.getGoodsList();
        for (Order.Goods goods : goodslist) {
            String name = goods.getName();
            try {
                JSONObject goodsJson = new JSONObject();
                goodsJson.put("s_name", name);
                goodsJson.put("quantity", goods.getCount());
                goodsArray.put(goodsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            json.put("goods", goodsArray);
            orderJson.put("order", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(alipayCallback).postRequestOnChildThread("aliPayRequest", orderJson);
    }

    /**
     * Parses the server reply and passes it to PayUtils on the Handler's thread. If the reply is
     * not a JSON object, it is logged and no payment screen opens.
     */
    RequestCallback alipayCallback = new RequestCallback() {

        @Override
        public void callback(final String data) {
            LogUtils.d("alipayCallback : " + data);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PayUtils payutils = new PayUtils((Activity) getContext());
                        payutils.pay(new JSONObject(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Rebuilds every section from the given order. Each helper overwrites or clears what a
     * previous refresh left, so this can run repeatedly.
     */
    private void initViewData(Order order) {
        findViewById(R.id.order_detail).setVisibility(View.VISIBLE);
        initStatus(order);
        addStepView(null);
        addGoodslist(order.getGoodsList());
        addEvaluateView(order);
        initDetailView(order);
        initTotal(order);
    }

    /**
     * Decision table: status "-1" is cancelled with no actions. Otherwise isSuccess "4" is
     * confirmed, offering evaluate only while no evaluation exists. Otherwise payMode "1" branches
     * on isSuccess 1, 2 or 3 and on the hasten flag. payMode "2" and "3" branch on whether a pay
     * time exists. For example, payMode "2" with no pay time shows cancel, pay and change-offline.
     * Combinations not listed leave the previous texts and button visibility unchanged.
     */
    private void initStatus(Order order) {

        int visible = View.VISIBLE;
        int gone = View.GONE;

        String status = order.getStatus();
        String isSuccess = order.getIsSuccess();
        String payMode = order.getPayMode();

        // step is never assigned along any branch, so the closing addStepView only makes sure the
        // StepView exists and is visible.
        String[] step = null;

        // statusString stays empty throughout, so each setText shows just the resource string.
        String statusString = "";

        if (TextUtils.isEmpty(status)) {
            LogUtils.d("status-->" + status);
            TipsUtils.showToast(getContext(), R.string.toast_request_order_detail_error);
            getActivity().finish();
            return;
        }

        Resources res = getContext().getResources();
        if (status.equals("-1")) { // 取消订单
            mStatusView.setText(statusString + res.getString(R.string.order_status_cancel));
            mStatusIcon.setImageResource(R.drawable.order_status_canceled);
            // Argument order of showActionButton: finish, apply, cancel, hasten, pay, evaluate,
            // change-offline.
            showActionButton(gone, gone, gone, gone, gone, gone, gone);
        } else {
            if (isSuccess.equals("4")) {
                mStatusIcon.setImageResource(R.drawable.order_status_confirmed);
                mStatusView.setText(statusString + res.getString(R.string.order_status_confirmed));
                if (order.getEvaluate() == null) {
                    showActionButton(gone, gone, gone, gone, gone, visible, gone);
                } else {
                    showActionButton(gone, gone, gone, gone, gone, gone, gone);
                }
            } else if (payMode.equals("1")) {
                // After a hasten, only cancel remains; before it, both cancel and hasten are
                // offered.
                if (isSuccess.equals("1")) {
                    if (order.getIsHasten().equals("1")) {
                        showActionButton(gone, gone, visible, gone, gone, gone, gone);
                        mStatusView
                                .setText(statusString + res.getString(R.string.order_status_sendding_2));
                    } else {
                        showActionButton(gone, gone, visible, visible, gone, gone, gone);
                        mStatusView
                                .setText(statusString + res.getString(R.string.order_status_sendding_1));
                    }
                    mStatusIcon.setImageResource(R.drawable.order_status_ongoing);

                } else if (isSuccess.equals("2")) {
                    mStatusIcon.setImageResource(R.drawable.order_status_ongoing);
                    mStatusView.setText(statusString + res.getString(R.string.order_status_sendding_1));
                    if (order.getIsHasten().equals("1")) { // 是否催单
                        showActionButton(visible, visible, gone, gone, gone, gone, gone);
                        mStatusView.setText(statusString + res.getString(R.string.order_status_sendding_2));
                    } else {
                        showActionButton(visible, visible, gone, visible, gone, gone, gone);
                        mStatusView.setText(statusString + res.getString(R.string.order_status_sendding_1));
                    }
                } else if (isSuccess.equals("3")) {
                    mStatusIcon.setImageResource(R.drawable.order_status_ongoing);
                    mStatusView.setText(statusString + res.getString(R.string.order_status_cancel_the_application));
                    showActionButton(visible, gone, gone, gone, gone, gone, gone);
                }
            } else if (payMode.equals("2")) {
                String payTime = order.getPayTime();

                // The pay time is compared with the literal text "null" as well as with empty, so
                // both mean "not yet paid".
                if (!TextUtils.isEmpty(payTime) && !payTime.equals("null")) {
                    mStatusView.setText(statusString + res.getString(R.string.order_status_sendding_3));
                    mStatusIcon.setImageResource(R.drawable.order_status_ongoing);
                    showActionButton(visible, visible, gone, visible, gone, gone, gone);
                } else {
                    mStatusView.setText(statusString + res.getString(R.string.order_status_waiting_for_payment));
                    mStatusIcon.setImageResource(R.drawable.order_status_ongoing);
                    showActionButton(gone, gone, visible, gone, visible, gone, visible);
                }
            } else if (payMode.equals("3")) {
                String payTime = order.getPayTime();

                if (!TextUtils.isEmpty(payTime) && !payTime.equals("null")) {
                    mStatusView.setText(statusString + res.getString(R.string.order_status_sendding_3));
                    mStatusIcon.setImageResource(R.drawable.order_status_ongoing);
                    showActionButton(visible, visible, gone, visible, gone, gone, gone);
                } else {
                    mStatusView.setText(statusString + res.getString(R.string.order_status_waiting_for_payment));
                    mStatusIcon.setImageResource(R.drawable.order_status_ongoing);
                    showActionButton(gone, gone, visible, gone, gone, gone, gone);
                }
            }
        }
        addStepView(step);
    }

    /**
     * Each argument is a View visibility constant; parameter letters follow the button order
     * listed in the fields.
     */
    private void showActionButton(int f, int a, int c, int h, int p, int e, int o) {
        mFinish.setVisibility(f);
        mApply.setVisibility(a);
        mCancel.setVisibility(c);
        mHasten.setVisibility(h);
        mPay.setVisibility(p);
        mEvaluate.setVisibility(e);
        mChangeOffline.setVisibility(o);
    }

    /**
     * Creates the StepView once, inside the R.id.step frame, and reuses it on later calls. The
     * step texts change only when a non-null array is passed.
     */
    private void addStepView(String[] stepString) {
        if (mStep == null) {
            mStep = new StepView(getContext());
            mStep.setBackgroundColor(Color.WHITE);
            FrameLayout step = (FrameLayout) findViewById(R.id.step);
            step.addView(mStep, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mStep.setVisibility(View.VISIBLE);
        if (stepString != null) {
            mStep.setStepContext(stepString);
        }
    }

    /**
     * Fills the header and fixed detail rows. Appending "000" to the create time multiplies its
     * integer value by 1000 before getTimeFormat receives it, so "1500" becomes "1500000". The
     * remark row is only filled when the remark is non-empty.
     */
    private void initDetailView(Order order) {
        setGeneralInfo(R.id.title, getString(R.string.order_text_title));
        findViewById(R.id.title).findViewById(R.id.option).setVisibility(View.GONE);
        setTextColor(R.id.title, Color.parseColor("#FD5A3F"));
        setDetailData(R.id.order_id, getString(R.string.order_text_orderid), order.getOsn());
        setDetailData(R.id.create_time, getString(R.string.order_text_create_time),
                order.getTimeFormat(order.getCreateTime() + "000"));
        setDetailData(R.id.contacts, getString(R.string.order_text_contacts), order.getName());
        setDetailData(R.id.phone, getString(R.string.order_text_phone), order.getPhone());
        if (!TextUtils.isEmpty(order.getRemark())) {
            setDetailData(R.id.remark, getString(R.string.order_text_remark), order.getRemark());
        }
        setDetailData(R.id.address, getString(R.string.order_text_address), order.getAddress());

        // An empty pay mode or "1" shows the offline label, and "2" the online label. Any other
        // code, such as "3", is shown as the raw code.
        String payMode = order.getPayMode();
        if (TextUtils.isEmpty(payMode)) {
            payMode = getString(R.string.order_text_paymode_offline);
        } else if (payMode.equals("1")) {
            payMode = getString(R.string.order_text_paymode_offline);
        } else if (payMode.equals("2")) {
            payMode = getString(R.string.order_text_paymode_online);
        }
        setDetailData(R.id.pay_mode, getString(R.string.order_text_paymode), payMode);
    }

    /**
     * Each detail row layout holds R.id.name and R.id.content TextViews; filling a row also makes
     * it visible.
     */
    private void setDetailData(int layout, String name, String text) {
        View v = findViewById(layout);
        v.setVisibility(View.VISIBLE);
        TextView nameText = (TextView) v.findViewById(R.id.name);
        nameText.setText(name);
        TextView contentText = (TextView) v.findViewById(R.id.content);
        contentText.setText(text);
    }

    /**
     * Hides the whole evaluation block when the order has none. Otherwise it shows the comment,
     * the reply, the star level and the praised goods, hiding each empty part on its own.
     */
    private void addEvaluateView(Order order) {
        Evaluate e = order.getEvaluate();
        View evaluateView = findViewById(R.id.order_evaluate);
        if (e == null) {
            evaluateView.setVisibility(View.GONE);
        } else {
            evaluateView.setVisibility(View.VISIBLE);
            TextView commentView = (TextView) evaluateView.findViewById(R.id.comment);
            String comment = e.getComment();
            if (TextUtils.isEmpty(comment)) {
                commentView.setVisibility(View.GONE);
            } else {
                commentView.setVisibility(View.VISIBLE);
                commentView.setText(getString(R.string.order_text_seller_comment) + comment);
            }
            TextView replyView = (TextView) evaluateView.findViewById(R.id.reply);
            String reply = e.getReply();
            if (TextUtils.isEmpty(reply)) {
                replyView.setVisibility(View.GONE);
            } else {
                replyView.setVisibility(View.VISIBLE);
                replyView.setText(getString(R.string.order_text_seller_reply) + reply);
            }
            // A missing or non-numeric level falls back to 0, which leaves all five stars
            // unselected.
            int level = 0;
            try {
                level = Integer.valueOf(e.getLevel());
            } catch (Exception er) {

            }
            ImageView level1 = (ImageView) findViewById(R.id.level1);
            ImageView level2 = (ImageView) findViewById(R.id.level2);
            ImageView level3 = (ImageView) findViewById(R.id.level3);
            ImageView level4 = (ImageView) findViewById(R.id.level4);
            ImageView level5 = (ImageView) findViewById(R.id.level5);
            level1.setImageResource(R.drawable.rating_unselected_normal);
            level2.setImageResource(R.drawable.rating_unselected_normal);
            level3.setImageResource(R.drawable.rating_unselected_normal);
            level4.setImageResource(R.drawable.rating_unselected_normal);
            level5.setImageResource(R.drawable.rating_unselected_normal);
            // The cases fall through deliberately, so level N selects stars N down to 1. Level 3
            // lights stars 3, 2 and 1, while a level outside 1 to 5 lights none.
            switch (level) {
            case 5:
                level5.setImageResource(R.drawable.rating_selected_normal);
            case 4:
                level4.setImageResource(R.drawable.rating_selected_normal);
            case 3:
                level3.setImageResource(R.drawable.rating_selected_normal);
            case 2:
                level2.setImageResource(R.drawable.rating_selected_normal);
            case 1:
                level1.setImageResource(R.drawable.rating_selected_normal);
                break;
            }

            TextView greatView = (TextView) evaluateView.findViewById(R.id.great);
            List<String> greatList = e.getGreatList();
            if (greatList.size() != 0) {
                greatView.setVisibility(View.VISIBLE);
                StringBuffer greatString = new StringBuffer(getString(R.string.order_text_great_goods));
                for (String name : greatList) {
                    greatString.append(name);
                    greatString.append(", ");
                }
                // Deletes only the character at length-2, the final comma. For ["A","B"], the text
                // becomes the prefix plus "A, B " with its trailing space kept.
                greatString.delete(greatString.length() - 2, greatString.length() - 1);
                greatView.setText(greatString.toString());
            } else {
                greatView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns early on a null or empty list, leaving any rows already shown. Otherwise it clears
     * the container first, so a refresh does not duplicate rows.
     */
    private void addGoodslist(List<Order.Goods> list) {

        if (list == null || list.size() <= 0) {
            return;
        }
        setGeneralInfo(R.id.goodslist, getString(R.string.order_text_goods_list));
        setTextColor(R.id.goodslist, Color.parseColor("#FD5A3F"));
        findViewById(R.id.goodslist).findViewById(R.id.option).setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) findViewById(R.id.goodslistview);
        content.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            Order.Goods goods = list.get(i);
            addGoodsView(content, goods);
        }
    }

    /**
     * Skips goods with neither image nor name. Each row is a horizontal LinearLayout holding a 30
     * dp square image, then the name with price, the count, and the subtotal, with layout weights
     * 3, 7 and 7.
     */
    private void addGoodsView(LinearLayout content, Order.Goods goods) {
        if (goods == null || (goods.getImage() == null && goods.getName() == null)) {
            return;
        }
        int padding = mDensity.dip2px(6); // 定义一个padding尺寸
        LinearLayout linear = new LinearLayout(getContext());
        linear.setBackgroundColor(Color.WHITE);
        linear.setPadding(padding * 4, padding, padding * 4, padding);
        content.addView(linear, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView iv = new ImageView(getContext());
        // The image comes straight from ImageUtils; a null bitmap leaves the ImageView empty.
        Bitmap bitmap = ImageUtils.getInstence(getContext()).loadImage(goods.getImage(), 1, null);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
        int width = mDensity.dip2px(30);
        linear.addView(iv, width, width);

        // 商品信息Tv
        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(getResources().getColor(R.color.color_text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(goods.getName() + "(\uffe5" + goods.getPrice() + ")");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 3.0f); // 新建一个属性，在Layout中占3份空间
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setPadding(padding * 2, 0, padding * 2, 0);
        linear.addView(tv, params); // linear增加上述设定的TextView

        // 购买数量Tv 再新建一个textview
        TextView tv1 = new TextView(getContext());
        tv1.setTextColor(getResources().getColor(R.color.color_text));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv1.setText("x" + goods.getCount());
        tv1.setSingleLine();
        tv1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 7.0f); // 新建一个属性，在Layout中占7份空间
        linear.addView(tv1, params1); // linear增加上述设定的TextView

        // Price and count are parsed from strings here, and the subtotal is count × price as a
        // float. Count "2" and price "3.5" show 7.0 after the prefix character.
        float fPrice = Float.valueOf(goods.getPrice());
        // 新建一个textview控件：显示商品金额
        TextView tv2 = new TextView(getContext());
        tv2.setTextColor(getResources().getColor(R.color.color_text));
        tv2.setGravity(Gravity.RIGHT);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv2.setText("\uffe5" + (Integer.valueOf(goods.getCount()) * fPrice));
        tv2.setSingleLine();
        tv2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 7.0f); // 新建一个属性，在Layout中占7份空间
        linear.addView(tv2, params2); // linear增加上述设定的TextView

    }

    /**
     * Shows only the first promotional activity, with its discount prefixed by a minus sign, and
     * hides the row when there is none. The final total row is always filled.
     */
    private void initTotal(Order order) {
        List<Order.Activity> activities = order.getActivityList();
        if (activities != null && activities.size() > 0) {
            findViewById(R.id.activity).setVisibility(View.VISIBLE);
            Order.Activity activity = activities.get(0);

            TextView left = (TextView) findViewById(R.id.activity).findViewById(R.id.left);
            left.setTextColor(Color.parseColor("#FD5A3F"));
            left.setText(activity.getName());
            TextView right = (TextView) findViewById(R.id.activity).findViewById(R.id.right);
            right.setTextColor(Color.parseColor("#FD5A3F"));
            right.setText("-\uffe5" + activity.getDiscount());

        } else {
            findViewById(R.id.activity).setVisibility(View.GONE);
        }

        TextView left = (TextView) findViewById(R.id.final_total).findViewById(R.id.left);
        left.setTextColor(Color.parseColor("#FD5A3F"));
        left.setText(R.string.order_text_total);
        TextView right = (TextView) findViewById(R.id.final_total).findViewById(R.id.right);
        right.setTextColor(Color.parseColor("#FD5A3F"));
        right.setText("\uffe5" + order.getFinalTotal());

    }

    /**
     * Called through PayResultCallBack; it shows the result text and numeric code from the Intent
     * extras in a long toast.
     */
    @Override
    public void getPayResult(Intent data) {
        Toast.makeText(getActivity(), data.getExtras().getString("result") + "  " + data.getExtras().getInt("code"), Toast.LENGTH_LONG).show();
    }

    /**
     * Makes a blocking OkHttp call with a new client each time, so it belongs on a background
     * thread, as in doInBackground. It returns the response body text for any HTTP status, and I/O
     * errors propagate to the caller.
     */
    private static String postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Gson serializes the two fields by name, giving a body like {"channel":"x","amount":100}.
     */
    class PaymentRequest {
        String channel;
        int amount;

        public PaymentRequest(String c, int a) {
            channel = c;
            amount = a;
        }
    }

    /**
     * doInBackground posts the request off the main thread. onPostExecute, on the main thread,
     * either shows an error dialog or starts PaymentActivity with the returned charge.
     * REQUEST_CODE_PAYMENT ties that launch to the result check in onActivityResult.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        int REQUEST_CODE_PAYMENT = 10;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest = pr[0];
            String data = null;
            String json = new Gson().toJson(paymentRequest);
            try {
                data = postJson(URL, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * Acts only on a matching request code with RESULT_OK. It reads pay_result, error_msg and
         * extra_msg from the extras and shows them together.
         */
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE_PAYMENT) {
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getExtras().getString("pay_result");
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                    showMsg(result, errorMsg, extraMsg);
                }
            }
        }

        /**
         * Builds the dialog text from the title, adding each non-empty message on its own line.
         * The OK button has no listener, so it just dismisses the dialog.
         */
        public void showMsg(String title, String msg1, String msg2) {
            String str = title;
            if (null != msg1 && msg1.length() != 0) {
                str += "\n" + msg1;
            }
            if (null != msg2 && msg2.length() != 0) {
                str += "\n" + msg2;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(str);
            builder.setTitle("\u63d0\u793a");
            builder.setPositiveButton("OK", null);
            builder.create().show();
        }

        @Override
        protected void onPostExecute(String data) {
            // A null result means postJson threw inside doInBackground and the exception was
            // caught there.
            if (data == null) {
                showMsg("\u8bf7\u6c42\u51fa\u9519", "\u8bf7\u68c0\u67e5URL", "URL\u65e0\u6cd5\u83b7\u53d6charge");
                return ;
            }
            Log.d("charge", data);
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            // The charge text travels to PaymentActivity under this extra key;
            // startActivityForResult uses the request code that onActivityResult matches.
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
            getActivity().startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        }
    }
}
