/*
 * Builds the order confirmation screen: the cart's goods rows, a running total, a choice of
 * payment row, a remark field and a delivery address. The constructor starts a cart check with
 * checkStock "1", and every payment change starts another with "0". The latest check's SalesTips
 * are kept in mSalesTips, which drives both the total text and the badges on the payment rows.
 * Confirm requires an address and a time inside the delivery window (or a dialog confirmation),
 * then saves the order into OrderCache. It then either creates the order directly or first
 * verifies login by the address phone. A successful order clears the cart, finishes the activity
 * and opens the order detail page; UI work from callbacks is posted through mHandler.
 */
package com.k1.store.page.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.cache.CartCache;
import com.k1.store.cache.LoginCache;
import com.k1.store.cache.OrderCache;
import com.k1.store.cache.StoreCache;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Goods;
import com.k1.store.obj.Location;
import com.k1.store.obj.SalesActivity;
import com.k1.store.page.GeneralView;
import com.k1.store.page.address.AddressConfig;
import com.k1.store.utils.Res;
import com.k1.store.utils.TipsUtils;
import com.k1.store.widget.CustomDialog;
import com.k1.store.widget.CustomLoading;

import java.util.Calendar;

import k1.frame.PageActivity;
import k1.frame.utils.Density;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmView extends GeneralView implements View.OnClickListener {

    /**
     * 1 is the payoffline row, 2 is payonline and 3 is payonline_weixin. The value is sent as
     * pay_mode, and only 2 sets the alipay flag for the detail page.
     */
    private int mPayMode = 1;
    private Density mDensity;
    /**
     * Receives the order creation outcome. The result must be a non-null Boolean, because it is
     * cast and unboxed.
     */
    LoadCompleteListener mLoadListener = new LoadCompleteListener() {
        
        @Override
        public void complete(Object result) {
            boolean success = (Boolean)result;
            if(success){
                doSomethingOnNewOrderComplete();
            } else {
                // Posted so the toast runs on the thread whose looper mHandler was created on.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TipsUtils.showToast(getContext(), R.string.toast_new_order_error);
                    }
                });
            }
            // Runs for both outcomes and closes the loading dialog after 10 ms.
            stopLoading(10);
        }
    };
    private OrderCache mOrderCache;
    private CustomLoading mLoading;

    public OrderConfirmView(Context context) {
        super(context);
        mLoading = new CustomLoading(context);
        mDensity = Density.getInstence(context);
        mOrderCache = OrderCache.getInstence(context);
        // Fetched once. setAddress, onClick and loginVerificationAndgetNewOrder all read this same
        // object later.
        mLocation = AddressInfoCache.getInstence().getLocation();
        // Inflates the layout into this view, so the findViewById calls below search that layout.
        LayoutInflater.from(context).inflate(R.layout.activity_orderconfirm, this);
        setGeneralInfo(R.id.address, "选择收货地址");
        TextView tv = (TextView)findViewById(R.id.address).findViewById(R.id.text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        setTextColor(R.id.address, Res.color.k1);

        StoreCache sc = StoreCache.getInstence();
        StoreCache.Store st = sc.getStore();
        StoreCache.Store.Info store = st.getInfo();
        store.isOnlinePay();
        // Cash on delivery starts checked, matching the initial mPayMode of 1.
        setGeneralInfo(R.id.payoffline, R.drawable.pay_offline, "货到付款", R.drawable.checkbox_checked);
        findViewById(R.id.payoffline).setOnClickListener(this);
        setGeneralInfo(R.id.payonline, R.drawable.pay_ali, "在线支付", R.drawable.checkbox_unchecked);
        findViewById(R.id.payonline).setOnClickListener(this);
        
        setGeneralInfo(R.id.payonline_weixin, R.drawable.pay_ali, "微信支付", R.drawable.checkbox_unchecked);
        findViewById(R.id.payonline_weixin).setOnClickListener(this);
        
        findViewById(R.id.address).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        mRemarkText = (EditText)findViewById(R.id.remark);
        // mTotalView must be set before addGoodslist, because computeTotal writes to it.
        mTotalView = (TextView)findViewById(R.id.total).findViewById(R.id.text);
        mTotalView.setTextColor(Res.color.k1);
        findViewById(R.id.total).findViewById(R.id.option).setVisibility(View.GONE);

        // Must come before checkCartData, whose showLoading posts through this handler. It binds
        // later posts to the constructor's thread.
        mHandler = new Handler();
        addGoodslist();
        // The first check sends checkStock "1"; checks started by payment changes send "0".
        checkCartData("1");
    }

    public void isOnlinePay() {
    }

    /**
     * Tags each pay row's label view so repeated price checks reuse one label and hide it when its
     * position text is empty or no check has brought tips; position "1" is online pay and "3" is
     * cash on delivery.
     */
    private void addPositionTips(){
        String position = mSalesTips == null ? null : mSalesTips.getPosition("1");
        if(!TextUtils.isEmpty(position)){
            RelativeLayout payonline = (RelativeLayout)findViewById(R.id.payonline).findViewById(R.id.general_item);
            TextView salseView = (TextView)payonline.findViewWithTag("payonline");
            if(salseView == null){
                salseView = new TextView(getContext());
                salseView.setTag("payonline");
                // Placed left of the row's option checkbox and centred vertically. Only the
                // payonline and payoffline rows get a badge; the weixin row gets none.
                RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                sParams.addRule(RelativeLayout.LEFT_OF, R.id.option);
                sParams.addRule(RelativeLayout.CENTER_VERTICAL);
                payonline.addView(salseView, sParams);
                salseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                salseView.setTextColor(Color.WHITE);
                salseView.setGravity(Gravity.CENTER);
                // Padding is derived from the text size in pixels. At a density of 2, 13sp gives
                // 26px, so the horizontal padding is 13 and the vertical padding is 26/3 = 8 after
                // integer division.
                int padding = (int)salseView.getTextSize();
                salseView.setPadding(padding/2, padding/3, padding/2, padding/3);
                salseView.setBackgroundResource(R.drawable.general_button_unselected);
            }
            salseView.setVisibility(View.VISIBLE);
            salseView.setText(position);
        } else {
            RelativeLayout payonline = (RelativeLayout)findViewById(R.id.payonline).findViewById(R.id.general_item);
            TextView salseView = (TextView)payonline.findViewWithTag("payonline");
            if(salseView != null){
                salseView.setVisibility(View.GONE);
            }
        }
        position = mSalesTips == null ? null : mSalesTips.getPosition("3");
        if(!TextUtils.isEmpty(position)){
            RelativeLayout payoffline = (RelativeLayout)findViewById(R.id.payoffline).findViewById(R.id.general_item);
            TextView salseView = (TextView)payoffline.findViewWithTag("payoffline");
            if(salseView == null){
                salseView = new TextView(getContext());
                salseView.setTag("payoffline");
                RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                sParams.addRule(RelativeLayout.LEFT_OF, R.id.option);
                sParams.addRule(RelativeLayout.CENTER_VERTICAL);
                payoffline.addView(salseView, sParams);
                salseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                salseView.setTextColor(Color.WHITE);
                salseView.setGravity(Gravity.CENTER);
                int padding = (int)salseView.getTextSize();
                salseView.setPadding(padding/2, padding/3, padding/2, padding/3);
                salseView.setBackgroundResource(R.drawable.general_button_unselected);
            }
            salseView.setVisibility(View.VISIBLE);
            salseView.setText(position);
        } else {
            RelativeLayout payoffline = (RelativeLayout)findViewById(R.id.payoffline).findViewById(R.id.general_item);
            TextView salseView = (TextView)payoffline.findViewWithTag("payoffline");
            if(salseView != null){
                salseView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void showLoading() {
        // Posted, so callers on any thread open the dialog on the handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mLoading.showLoading();
            }
            
        });
        
    }
    
    @Override
    public void stopLoading(long delay) {
        // delay is in milliseconds. The cancel is queued on the same handler as the show, so it
        // runs after any show that was already queued.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mLoading.cancel();
            }
        }, delay);
    }

    /**
     * Writes the total before adding rows. With no tips yet, that is the cart total, or a toast
     * plus finish when the cart total is not above 0. Rows follow cart index order, and each
     * quantity comes from the cart by goods id.
     */
    private void addGoodslist() {
        computeTotal();
        CartCache cartCache = StoreCache.getInstence().getStore().getCart();
        int count = cartCache.getGoodsCount();
        LinearLayout content = (LinearLayout)findViewById(R.id.order_confirm_content);
        StoreCache instence = StoreCache.getInstence();
        for (int index = 0; index < count; index++) {
            String gid = cartCache.getGoodsId(index);
            Goods good = instence.getStore().getGoods(gid);
            int size = cartCache.get(gid);
            addGoodsView(content,good,size);
        }
    }
    /**
     * Holds the last successful check's tips. It is null before the first check returns and after
     * a check whose activity array is empty.
     */
    private SalesActivity.SalesTips mSalesTips;
    /**
     * Sends the cart JSON plus the order fields from getOrderData. The answer's activity array
     * replaces mSalesTips on the handler thread.
     */
    private void checkCartData(final String check){
        showLoading();
        JSONObject order = getOrderData(check);
        StoreCache sc = StoreCache.getInstence();
        StoreCache.Store s = sc.getStore();
        CartCache cc = s.getCart();
        JSONArray cartInfo = cc.getCartJson();
        OrderCache cache = OrderCache.getInstence(getContext());
        cache.getCheckOrderInfo(cartInfo, order, new RequestCallback() {
            @Override
            public void callback(String result) {
                // Runs before parsing, so the spinner closes even when the reply fails to parse.
                stopLoading(500);
                try {
                    JSONObject json = new JSONObject(result);
                    // getJSONArray throws when the key is missing. The catch below then leaves
                    // mSalesTips and the total unchanged.
                    JSONArray activity = json.getJSONArray("activity");
                    SalesActivity.SalesTips tips = null;
                    if(activity != null && activity.length() > 0){
                        // Each pass overwrites tips, so only the last entry survives. For example,
                        // with three activities, tips are built from index 2.
                        for(int index = 0;index < activity.length();index++){
                            JSONObject salse = activity.getJSONObject(index);
                            tips = new SalesActivity.SalesTips(salse);
                        }
                    }
                    final SalesActivity.SalesTips salesTips = tips;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A check without activities drops the tips of an earlier one.
                            mSalesTips = salesTips;
                            computeTotal();
                            addPositionTips();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the same fields as the order built in saveOrderInfo, without activity_id and with
     * checkStock added. If a put throws, the partly filled object is still returned.
     */
    private JSONObject getOrderData(String check){
        JSONObject order = new JSONObject();
        LoginCache loginCache = LoginCache.getInstence(getContext());
        try {
            order.put("pay_mode", mPayMode);
            order.put("total", StoreCache.getInstence().getStore().getCart().getTotal());
            // Puts the field's Editable itself rather than a String copy.
            order.put("remark", mRemarkText.getText());
            order.put("uid", loginCache.getUser().getUid());
            order.put("lid", "0");
            order.put("checkStock",check);
            order.put("store_id", StoreCache.getInstence().getStore().getStoreID());
            return order;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }
    
    /**
     * Once a price check has returned an activity, the server's final total is shown instead of the
     * cart total.
     */
    private void computeTotal(){
        if(mSalesTips != null){
            // Position "2" text is appended after the final total. A final total of 18.5 with
            // position text P reads 合计 : ￥18.5, then two spaces, then P.
            String position = mSalesTips.getPosition("2");
            if(TextUtils.isEmpty(position)){
                mTotalView.setText("合计 : ￥" + mSalesTips.getFinalTotal());
            } else {
                mTotalView.setText("合计 : ￥" + mSalesTips.getFinalTotal() + "  " + position);
            }
        } else {
            CartCache CC = StoreCache.getInstence().getStore().getCart();
            float total = CC.getTotal();
            // A cart total of 0 or below ends the page with a toast. Callers keep running after
            // the finish call returns.
            if(total > 0f){
                mTotalView.setText("合计 : ￥" + total);
            } else {
                TipsUtils.showToast(getContext(), R.string.toast_cart_tatal_error);
                ((Activity) getContext()).finish();
            }
        }
    }
    
    /**
     * Adds one horizontal row: "name(￥price)", "x count" and the line total. The three text views
     * share the width by weights 1, 4 and 4.
     */
    private void addGoodsView(LinearLayout content,Goods goods,int count){
        int padding = mDensity.dip2px(10);
        LinearLayout linear = new LinearLayout(getContext());
        linear.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(linear, params);
        
        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setTextColor(getResources().getColor(R.color.color_text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tv.setText(goods.getGname() + "(￥" + goods.getGprice() + ")");
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
        linear.addView(tv, params1);
        
        
        TextView tv1 = new TextView(getContext());
        tv1.setTextColor(getResources().getColor(R.color.color_text));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tv1.setText("x " + count);
        tv1.setSingleLine();
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4f);
        linear.addView(tv1, params2);
        
        // getGprice must parse as a float, or Float.valueOf throws NumberFormatException. A price
        // of 2.5 with count 3 shows ￥7.5.
        float price = Float.valueOf(goods.getGprice());
        TextView tv2 = new TextView(getContext());
        tv2.setTextColor(getResources().getColor(R.color.color_text));
        tv2.setGravity(Gravity.RIGHT);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tv2.setText("￥" + price * count);
        tv2.setSingleLine();
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4f);
        linear.addView(tv2, params3);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the address row each time the window gains focus, for example on returning
        // from the address page that the address row opens.
        if (hasFocus) {
            setAddress();
        }
    }

    public void setAddress() {
        String locationName = mLocation.getLocation();
        // A null location name brings back the placeholder text.
        if (locationName == null) {
            setGeneralInfo(R.id.address, "选择收货地址");
        } else {
            setGeneralInfo(R.id.address, 0, locationName, 0);
        }
    }

    private Location mLocation;
    private TextView mTotalView;
    private EditText mRemarkText;
    /**
     * Every post in this view, whether from a network callback or a public method, goes through
     * this one handler.
     */
    private Handler mHandler;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Without an address, nothing further runs. Inside the delivery window, check runs at
        // once. Outside it, isSendTime shows a dialog whose second button calls check later.
        case R.id.confirm:
            String locationName = mLocation.getLocation();
            if (locationName == null) {
                TipsUtils.showToast(getContext(), R.string.toast_address_select);
                return;
            }
            boolean isTime = isSendTime();
            if(isTime){
                check();
            }
            
            break;
        case R.id.address:
            PageActivity.open(getContext(), AddressConfig.class);
            break;
        // Each payment row checks itself and unchecks the other two. It then shows the previous
        // check's total at once, until the new check's callback replaces mSalesTips.
        case R.id.payoffline: {
            ImageView iv = (ImageView)findViewById(R.id.payoffline).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_checked);
            iv = (ImageView)findViewById(R.id.payonline).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_unchecked);
            iv = (ImageView)findViewById(R.id.payonline_weixin).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_unchecked);
            mPayMode = 1;
            computeTotal();
            checkCartData("0");
        }
            break;
        case R.id.payonline: {
            ImageView iv = (ImageView)findViewById(R.id.payonline).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_checked);
            iv = (ImageView)findViewById(R.id.payoffline).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_unchecked);
            iv = (ImageView)findViewById(R.id.payonline_weixin).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_unchecked);
            mPayMode = 2;
            computeTotal();
            checkCartData("0");
        }
            break;
        case R.id.payonline_weixin: {
            ImageView iv = (ImageView)findViewById(R.id.payonline_weixin).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_checked);
            iv = (ImageView)findViewById(R.id.payonline).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_unchecked);
            iv = (ImageView)findViewById(R.id.payoffline).findViewById(R.id.option);
            iv.setImageResource(R.drawable.checkbox_unchecked);
            mPayMode = 3;
            computeTotal();
            checkCartData("0");
        }
            break;
        default:
            break;
        }
    }

    /**
     * Converts the store's business time, in the form "HH:MM,HH:MM", into milliseconds since
     * midnight and tests the current time against it. For example, "09:00,21:30" gives a start of
     * 32,400,000 and an end of 77,400,000. If the text does not split into two parts, the default
     * window of 0 to 86,400,000 applies and the dialog message stays unbuilt.
     */
    private boolean isSendTime(){
        String sendTime = "";
        long start = 0,end = 24 * 60 * 60 * 1000;
        try{
            StoreCache.Store store = StoreCache.getInstence().getStore();
            StoreCache.Store.Info info = store.getInfo();
            String sTime = info.getBusinessTime().trim();
            String[] times = sTime.split(",");
            if(times != null && times.length == 2){
                sendTime = "本店配送时间为" + times[0] + "-" + times[1] +"，我们将在配送时间为您送货？";
                for(int i=0;i < 2;i++){
                    String time = times[i];
                    String[] hms = time.split(":");
                    String hh = hms[0];
                    String mm =  hms[1];
                    int h = Integer.valueOf(hh);
                    int m = Integer.valueOf(mm);
                    long tmp = h * 60 + m;
                    tmp *= 60;
                    tmp *= 1000;
                    if(i == 0){
                        start = tmp;
                    } else {
                        end = tmp;
                    }
                }
            }
        }catch(Exception e){
            
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        int curSecond = calendar.get(Calendar.SECOND);
        // The current time is in milliseconds since midnight, at second precision. For example,
        // 21:29:59 gives 77,399,000, which is inside the example window.
        long cur = curHour * 60 + curMinute;
        cur *= 60;
        cur += curSecond;
        cur *= 1000;
        
        // The comparison is strict, so exactly 09:00:00 counts as outside. A window crossing
        // midnight, such as "22:00,02:00", has start greater than end, so the dialog always
        // appears.
        if(cur > start && cur < end){
            return true;
        } else {
            CustomDialog dialog = TipsUtils.createDialog(getContext(), sendTime);
            dialog.setButtonText(R.string.dialog_timeout_cancel, R.string.dialog_timeout_sure);
            dialog.setButton2OnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    check();
                }
            });
            dialog.show();
        }
        // Returns false whenever the dialog is shown. Any order then goes only through the
        // dialog's second button.
        return false;
    }
    
    /**
     * Each branch saves the order first and stops if saving fails. A user who is not logged in, or
     * whose stored phone is empty or differs from the address phone, goes through
     * loginVerificationAndgetNewOrder. For a logged-in user, that method calls newOrder straight
     * away.
     */
    private void check(){
        LoginCache loginCache = LoginCache.getInstence(getContext());
        if (!loginCache.isLogin()) {
            if (saveOrderInfo()) {
                loginVerificationAndgetNewOrder();
            }
        } else {
            String uPhone = loginCache.getUser().getPhone();
            String lPhone = AddressInfoCache.getInstence().getLocation().getPhone();
            if (TextUtils.isEmpty(uPhone) || !uPhone.equals(lPhone)) {
                if (saveOrderInfo()) {
                    loginVerificationAndgetNewOrder();
                }
            } else {
                if (saveOrderInfo()) {
                    newOrder();
                }
            }
        }
    }
    /**
     * mLoadListener is handed to getNewOrder to receive the outcome. A null return order shows a
     * toast and finishes the activity.
     */
    private void newOrder() {
        showLoading();
        StoreCache StC = StoreCache.getInstence();
        StoreCache.Store st = StC.getStore();
        OrderCache oc = OrderCache.getInstence(getContext());
        JSONObject order = oc.getNewOrder(mLoadListener,st);
        if(order == null){
            TipsUtils.showToast(getContext(), R.string.toast_new_order_data_exception);
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Finishes the activity before opening the detail page. The alipay flag is true only for
     * mPayMode 2, and wxmpay is always false here.
     */
    private void doSomethingOnNewOrderComplete() {
        CartCache CC = StoreCache.getInstence().getStore().getCart();
        CC.clean();
        ((Activity) getContext()).finish();
        gotoDetail(mPayMode == 2,false);
    }

    /**
     * Builds the address object by joining parts with "-". For example, phone P with sub phone 8
     * becomes "P-8", and room 302 turns address A into "A-302号". lat and lon are added only when
     * non-empty.
     */
    private boolean saveOrderInfo() {
        Location location = AddressInfoCache.getInstence().getLocation();
        JSONObject addr = new JSONObject();
        try {
            addr.put("name", location.getName());
            addr.put("gender", location.getGenderCode());
            if(TextUtils.isEmpty(location.getSubPhone())){
                addr.put("phone", location.getPhone());
            } else {
                addr.put("phone", location.getPhone() +"-"+ location.getSubPhone());
            }
            
            if(TextUtils.isEmpty(location.getRoom())){
                addr.put("address", location.getAddress());
            } else {
                addr.put("address", location.getAddress() +"-"+ location.getRoom() + "号");
            }
            if(!TextUtils.isEmpty(location.getLat())){
                addr.put("lat", location.getLat());
            }
            if(!TextUtils.isEmpty(location.getLon())){
                addr.put("lon", location.getLon());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StoreCache StC = StoreCache.getInstence();
        StoreCache.Store st = StC.getStore();
        CartCache CC = st.getCart();
        JSONArray cart = CC.getCartJson();
        // A null cart JSON clears the cart and returns false, so no order request is made.
        if (cart == null) {
            CC.clean();
            TipsUtils.showToast(getContext(), R.string.toast_new_order_cart_exception);
            return false;
        } else {
            JSONObject order = new JSONObject();
            LoginCache loginCache = LoginCache.getInstence(getContext());
            try {
                order.put("pay_mode", mPayMode);
                order.put("total", CC.getTotal());
                order.put("remark", mRemarkText.getText());
                order.put("uid", loginCache.getUser().getUid());
                order.put("lid", "0");
                order.put("store_id", StoreCache.getInstence().getStore().getStoreID());
                JSONArray ja = new JSONArray();
                // activity_id carries the last check's activities, or an empty array when no check
                // has produced tips.
                if(mSalesTips != null){
                    ja = mSalesTips.getActivitys();
                }
                order.put("activity_id", ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mOrderCache.saveOrderInfo(addr, cart, order);
            return true;
        }
    }

    /**
     * Reads the uid and order number from OrderCache when called, so the new order must already be
     * recorded there.
     */
    private void gotoDetail(boolean alipay,boolean wxmpay) {
        OrderCache oc = OrderCache.getInstence(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("uid", oc.getOrderUid());
        bundle.putString("order_id", oc.getOrderNumber());
        bundle.putBoolean("alipay", alipay);
        bundle.putBoolean("wxmpay", wxmpay);
        PageActivity.open(getContext(), OrderDetailConfig.class, bundle);
    }

    private void loginVerificationAndgetNewOrder() {
        LoginCache loginCache = LoginCache.getInstence(getContext());
        if (!loginCache.isLogin()) {
            // Verifies using the phone from the address held in mLocation. mLoginCallabck receives
            // the reply.
            loginCache.verificationLogin(mLocation.getPhone(), mLoginCallabck);
        } else {
            newOrder();
        }
    }

    /**
     * Only status "1" with a user object stores the login and creates the order. Any other status
     * does nothing and shows no message, and parse errors are only printed.
     */
    RequestCallback mLoginCallabck = new RequestCallback() {
        @Override
        public void callback(String result) {
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                if (status != null && status.equals("1")) {
                    JSONObject userInfo = json.getJSONObject("user");
                    if (userInfo != null) {
                        LoginCache loginCache = LoginCache.getInstence(getContext());
                        loginCache.saveLoginInfo2Local(userInfo);
                        newOrderById();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Like newOrder, but passes the uid just saved by the login callback. No loading dialog is
     * shown before the request.
     */
    private void newOrderById() {
        StoreCache StC = StoreCache.getInstence();
        StoreCache.Store st = StC.getStore();
        OrderCache oc = OrderCache.getInstence(getContext());
        JSONObject order = oc.getNewOrder(mLoadListener,st,LoginCache.getInstence(getContext()).getUser().getUid());
        if(order == null){
            TipsUtils.showToast(getContext(), R.string.toast_new_order_data_exception);
            ((Activity) getContext()).finish();
        }
    }

}
