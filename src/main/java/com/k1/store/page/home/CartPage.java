/*
 * Shows the shopping cart as a page that switches between a list of cart goods and a lazily built
 * empty-cart view, depending on how many goods the cart cache holds. Each time the page gains
 * focus it sets the activity title and calls initCartData, which builds or reveals the right view
 * and refreshes the list. Row counters, the clean button and the pay button all change the shared
 * CartCache, then refresh this page, the Home view and the pay total together. computeTotal needs
 * the pay button, so it only runs once showCartList has inflated the cart layout.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.CartCache;
import com.k1.store.cache.StoreCache;
import com.k1.store.obj.Goods;
import com.k1.store.page.order.OrderConfirmConfig;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.NetUtils;
import com.k1.store.utils.Res;
import com.k1.store.utils.TipsUtils;
import com.k1.store.widget.CustomDialog;

import java.math.BigDecimal;

import k1.frame.PageActivity;
import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.Density;
import k1.frame.views.Title;
import k1.frame.widget.CountView;
import k1.frame.widget.Pager;

/**
 * Both views are added to this FrameLayout on first need and then kept; switching between them
 * only changes visibility.
 */
public class CartPage extends FrameLayout implements OnPageFocusListener {
    private LayoutInflater mInflater;
    private ListView mCartListView;
    private StoreCache mStoreCache;
    private CartCache mCartCache;
    private View mCartView;
    private View mEmptyCart;
    private TextView mPayButton;
    private CartAdapter mAdapter;
    private Handler mHandler;

    public CartPage(Context context) {
        super(context);
        this.setId(Res.id.cart_pager);
        mHandler = new Handler();
        mStoreCache = StoreCache.getInstence();
        // The cart cache comes from the store held by the StoreCache singleton and is shared with
        // the Home view, which is refreshed after every change.
        mCartCache = mStoreCache.getStore().getCart();
    }

    @Override
    public void onPageFocus(boolean focus) {
        // Only gaining focus does work; losing focus changes nothing.
        if (focus) {
            Activity activity = (Activity) this.getContext();
            Title title = (Title) activity.findViewById(k1.frame.utils.Res.title.id);
            title.setTitle(getResources().getString(R.string.cart_tab_name));
            initCartData();
        }
    }

    /**
     * Chooses the view by the number of distinct goods: above zero shows the list and hides the
     * empty view, zero or less shows the empty view and hides the list.
     */
    public void initCartData() {
        final int count = mCartCache.getGoodsCount();
        if (count > 0) {
            if (mEmptyCart != null) {
                mEmptyCart.setVisibility(View.INVISIBLE);
            }
            showCartList();
        } else {
            // show empty view.
            if (mEmptyCart == null) {
                // The empty view is built once, on the first empty cart, and reused afterwards
                // through mEmptyCart.
                LinearLayout linear = new LinearLayout(getContext());
                linear.setOrientation(LinearLayout.VERTICAL);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
                this.addView(linear, params);

                ImageView iv = new ImageView(getContext());
                iv.setImageResource(R.drawable.cart_empty);
                linear.addView(iv);
                TextView tipsText = new TextView(getContext());
                tipsText.setTextColor(getResources().getColor(R.color.color_text));
                tipsText.setText(getResources().getString(R.string.empty_cart));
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

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) getContext();
                        Pager pager = (Pager) activity.findViewById(k1.frame.utils.Res.pager.id);
                        if (pager != null) {
                            // Screen 0 of the activity's Pager is taken as the home screen; if no
                            // Pager is found the click does nothing.
                            pager.scrollToScreen(0);
                        }
                    }
                });
                mEmptyCart = linear;
            }
            mEmptyCart.setVisibility(View.VISIBLE);
            if (mCartView != null)
                mCartView.setVisibility(View.INVISIBLE);
        }
        // mAdapter is null until the list has been shown once, so an empty cart on first focus
        // skips the refresh.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks the Home view up by id in the activity so cart changes made here also refresh the
     * other pager pages.
     */
    private void updateHomeCartData() {
        Activity activity = (Activity) this.getContext();
        Home home = (Home) activity.findViewById(Res.id.home);
        if (home != null) {
            home.notifyPagerUpdate();
        }
    }

    public void updata() {
        initCartData();
    }

    private void showCartList() {
        // The inflater is fetched only here, and getView uses it, which works because the adapter
        // is created only after this point.
        if (mInflater == null)
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mCartView == null) {
            // Inflation and listener setup happen only on the first call; later calls just show
            // the list and recompute the total.
            mCartView = mInflater.inflate(R.layout.activity_cart, null);
            this.addView(mCartView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mCartListView = (ListView) mCartView.findViewById(R.id.cartlist);
            mCartListView.setSelector(R.drawable.item_seletor);
            mAdapter = new CartAdapter();
            mCartListView.setAdapter(mAdapter);
            // findViewById on this layout searches the just-added cart view, so these ids come
            // from the inflated layout.
            findViewById(R.id.clean_cart).setOnClickListener(mCleanListener);
            mPayButton = (TextView) findViewById(R.id.goto_pay);
            mPayButton.setOnClickListener(mPayListener);
        }
        mCartView.setVisibility(View.VISIBLE);
        // The total is recomputed on every show because the cart may have changed while another
        // page was showing.
        computeTotal();
    }

    /**
     * Compares the cart total against the store's minimum spend and switches the pay button
     * between a disabled shortfall label and an enabled pay label with the total.
     */
    private void computeTotal() {
        String text = getResources().getString(R.string.pay);
        String mark = getResources().getString(R.string.mark_cn);
        float cons = 0;
        try {
            StoreCache.Store store = mStoreCache.getStore();
            StoreCache.Store.Info info = store.getInfo();
            String consumption = info.getConsumption();
            // If the store info or its minimum-spend string is missing or not a number, cons stays
            // 0, so any total of 0 or more enables paying.
            cons = Float.valueOf(consumption);
        } catch (Exception ex) {
        }
        if (mCartCache.getTotal() < cons) {
            // Subtracted as decimals, so 10 less 6.7 reads 3.3, not the float 3.3000002.
            mPayButton.setText("还差(￥" + new BigDecimal(String.valueOf(cons)).subtract(new BigDecimal(String.valueOf(mCartCache.getTotal()))) + ")");
            mPayButton.setClickable(false);
            mPayButton.setEnabled(false);
            mPayButton.setTextColor(Res.color.k1);
        } else {
            // Example: with a total of 25.5 the label reads the pay text, then the currency mark
            // and 25.5 in parentheses.
            mPayButton.setText(text + "(" + mark + mCartCache.getTotal() + ")");
            mPayButton.setClickable(true);
            mPayButton.setEnabled(true);
            mPayButton.setTextColor(Color.WHITE);
        }
    }

    private OnClickListener mCleanListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomDialog dialog = TipsUtils.createDialog(getContext(), R.string.dialog_clean_cart_content);
            dialog.reverseLight();
            dialog.setButtonText(R.string.dialog_clean_cart_cancel, R.string.dialog_clean_cart_sure);
            // The second button has the confirm text, so only confirming clears the cart and
            // refreshes Home and this page.
            dialog.setButton2OnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCartCache.clean();
                    updateHomeCartData();
                    initCartData();
                }
            });
            dialog.show();
        }
    };

    private OnClickListener mPayListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Connectivity is checked first; offline, a toast is shown and the order confirm page
            // is not opened.
            if (NetUtils.getInstence().isConnect()) {
                PageActivity.open(getContext(), OrderConfirmConfig.class);
            } else {
                TipsUtils.showToast(getContext(), R.string.toast_connect_faild);
            }
        }
    };

    /**
     * Rows come straight from CartCache by position, and each row's CountView reports add and
     * remove clicks back through action.
     */
    class CartAdapter extends BaseAdapter implements CountView.ActionListener {
        @Override
        public int getCount() {
            return mCartCache.getGoodsCount();
        }

        @Override
        public Object getItem(int position) {
            Goods goods = null;
            try {
                // Maps the list position to a goods id in the cart, then to the store's Goods
                // object; any exception leaves the result null.
                goods = mStoreCache.getStore().getGoods(mCartCache.getGoodsId(position));
            } catch (Exception e) {
            }
            return goods;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cart_goods_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.heart = (ImageView) convertView.findViewById(R.id.collection);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.total = (TextView) convertView.findViewById(R.id.total);
                // The counter widget is made in code and placed into the row's count_layout
                // container, then kept in the holder so recycled rows reuse it.
                holder.count = new CountView(getContext());
                holder.count.setActionColor(Res.color.k1);
                ViewGroup vg = (ViewGroup) convertView.findViewById(R.id.count_layout);
                vg.addView(holder.count, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Goods goods = (Goods) getItem(position);
            String id = goods.getId();
            int count = mCartCache.get(id);
            holder.count.setCount(count, false);
            holder.count.setActionListener(this);
            // The goods is stored as the counter's tag so action can tell which goods the click
            // belongs to.
            holder.count.setTag(goods);
            if (count == 0) {
                holder.count.hide(false);
            } else {
                holder.count.show(false);
            }
            holder.name.setText(goods.getGname());
            float price = Float.valueOf(goods.getGprice());
            // Example: a price string "2.5" and count 3 give the mark followed by "2.5x3=7.5"; the
            // product is a float, so some prices show float rounding digits.
            String text = getResources().getString(R.string.mark_cn) + goods.getGprice() + "x" + count + "=" + (count * price);
            holder.total.setText(text);
            // The image loads through ImageUtils with this page's Handler, so it may be set after
            // getView has returned.
            new ImageUtils.LoadImage(mHandler, goods.getGimage(), ImageUtils.IMAGE_TYPE_ICON, holder.image); // 加载商品图片
            return convertView;
        }

        /**
         * Any action other than ACTION_ADD is handled as removing one unit of the goods.
         */
        @Override
        public void action(CountView v, int action) {
            Goods goods = (Goods) v.getTag();
            String goodsid = goods.getId();
            if (action == CountView.ACTION_ADD) {
                mCartCache.put(goods);
                int count = mCartCache.get(goodsid);
                v.setCount(count, false);
            } else {
                int count = mCartCache.get(goodsid);
                mCartCache.remove(goods);
                count = mCartCache.get(goodsid);
                // When a goods count drops to 0 the list is refreshed at once so the row set
                // matches the cart.
                if (count == 0)
                    notifyDataSetChanged();
                v.setCount(count, false);
                int allCount = mCartCache.getAllCount();
                // Once the cart holds no units at all, initCartData swaps the list for the empty
                // view.
                if (allCount == 0) {
                    initCartData();
                }
            }
            // Home, the pay total and the list are refreshed after every add or remove.
            updateHomeCartData();
            computeTotal();
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's views on the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView image;
        ImageView heart;
        TextView name;
        TextView total;
        CountView count;
    }
}
