/*
 * Builds an order evaluation form with a five-step rating, a comment box and one row per ordered
 * goods with a thumb-up toggle, then sends the result to the server. The constructor hides the
 * soft keyboard and calls initViews, which reads the goods id list, uid and oid from the hosting
 * activity's intent and builds the goods rows from StoreCache. Every control routes its clicks
 * through the single onClick: rating clicks set mLevel through setLevel, thumb clicks add or
 * remove ids in mGoodslist, and confirm runs evaluate. evaluate builds a JSON body and asks for
 * confirmation when the comment is empty; requestServer posts it and reports back through
 * mHandler.
 */
package com.k1.store.page.evaluate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Goods;
import com.k1.store.page.GeneralView;
import com.k1.store.utils.TipsUtils;

import java.util.ArrayList;
import java.util.List;

import k1.frame.utils.Density;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateView extends GeneralView implements View.OnClickListener {

    /**
     * The five rating views, in order; setLevel lights the first l of them.
     */
    private ImageView mLevel1, mLevel2, mLevel3, mLevel4, mLevel5;

    /**
     * Ids of goods the user has thumbed up, each at most once; it starts empty, and its order is
     * the order sent in the goods array.
     */
    private List<String> mGoodslist = new ArrayList<String>();

    private EditText mText;

    private String mUid, mOid;

    /**
     * Chosen rating from 1 to 5; it stays 0 until a rating view is tapped, and evaluate refuses to
     * send while it is 0.
     */
    private int mLevel;

    /**
     * Created on the thread that builds this view, so the network callback posts its toasts and
     * finish back to that thread.
     */
    private Handler mHandler;

    public EvaluateView(Context context) {
        super(context);
        // STATE_HIDDEN keeps the keyboard closed when the page opens, and ADJUST_PAN pans the
        // window instead of resizing it when the comment box takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews(context);
    }

    public void initViews(Context context) {
        mHandler = new Handler();
        // Inflating with this view as the root attaches the layout here, so the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(R.layout.activity_evaluate, this);
        findViewById(R.id.confirm).setOnClickListener(this);
        mText = (EditText) findViewById(R.id.comment);

        mLevel1 = (ImageView) findViewById(R.id.level1);
        mLevel2 = (ImageView) findViewById(R.id.level2);
        mLevel3 = (ImageView) findViewById(R.id.level3);
        mLevel4 = (ImageView) findViewById(R.id.level4);
        mLevel5 = (ImageView) findViewById(R.id.level5);
        mLevel1.setOnClickListener(this);
        mLevel2.setOnClickListener(this);
        mLevel3.setOnClickListener(this);
        mLevel4.setOnClickListener(this);
        mLevel5.setOnClickListener(this);

        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // The "list" extra carries goods ids as CharSequence; if it is missing or empty,
        // addGoodslist leaves the goods area as the layout defines it.
        ArrayList<CharSequence> idlist = intent.getCharSequenceArrayListExtra("list");
        addGoodslist(idlist);

        mUid = intent.getStringExtra("uid");
        mOid = intent.getStringExtra("oid");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                evaluate();
                break;
            case R.id.level1:
                setLevel(1);
                break;
            case R.id.level2:
                setLevel(2);
                break;
            case R.id.level3:
                setLevel(3);
                break;
            case R.id.level4:
                setLevel(4);
                break;
            case R.id.level5:
                setLevel(5);
                break;
            default :
                // thumb-up icon of a goods row: toggle the goods in the liked list
                String id = v.getTag().toString();
                // Only the thumb icons built in addGoodsView also get this listener, and each
                // carries its goods id as a tag.
                ImageView iv = (ImageView) v;
                // A second tap on the same goods removes its id and restores the normal icon, so
                // tapping twice leaves the list as it was.
                if (mGoodslist.contains(id)) {
                    mGoodslist.remove(id);
                    iv.setImageResource(R.drawable.thumb_up_normal);
                } else {
                    mGoodslist.add(id);
                    iv.setImageResource(R.drawable.thumb_up_pressed);
                }
        }
    }

    private void setLevel(int l) {
        // Every view is reset first, so lowering the rating, e.g. from 5 to 2, clears views 3 to
        // 5.
        mLevel1.setImageResource(R.drawable.rating_unselected_normal);
        mLevel2.setImageResource(R.drawable.rating_unselected_normal);
        mLevel3.setImageResource(R.drawable.rating_unselected_normal);
        mLevel4.setImageResource(R.drawable.rating_unselected_normal);
        mLevel5.setImageResource(R.drawable.rating_unselected_normal);
        // The cases have no break and fall through, so choosing l lights view l and every lower
        // one, e.g. setLevel(3) lights views 3, 2 and 1.
        switch (l) {
            case 5:
                mLevel5.setImageResource(R.drawable.rating_selected_normal);
            case 4:
                mLevel4.setImageResource(R.drawable.rating_selected_normal);
            case 3:
                mLevel3.setImageResource(R.drawable.rating_selected_normal);
            case 2:
                mLevel2.setImageResource(R.drawable.rating_selected_normal);
            case 1:
                mLevel1.setImageResource(R.drawable.rating_selected_normal);
        }
        mLevel = l;
    }

    private void addGoodslist(List<CharSequence> list) {
        // A null or empty list returns before touching the goods area.
        if (list == null || list.size() <= 0) {
            return;
        }
        LinearLayout content = (LinearLayout) findViewById(R.id.goodslistview);
        // Clears what the layout holds there before one row per id is added.
        content.removeAllViews();
        StoreCache storeCache = StoreCache.getInstence();
        for (int i = 0; i < list.size(); i++) {
            String goodsid = list.get(i).toString();
            // If the cache has no goods for an id, addGoodsView gets null and adds no row for it.
            Goods goods = storeCache.getStore().getGoods(goodsid);
            addGoodsView(content, goods, 0);
        }
    }

    private void evaluate() {
        // A rating is required: while mLevel is 0, only a toast is shown and nothing is sent.
        if (mLevel == 0) {
            TipsUtils.showToast(getContext(),R.string.toast_evaluate_null);
            return;
        }
        // The body is final so the dialog listener below can add the comment later; it holds uid,
        // oid, the level as a string such as "4", and goods as an array of liked ids, which may be
        // empty.
        final JSONObject evaluateJson = new JSONObject();
        try {
            evaluateJson.put("uid", mUid);
            evaluateJson.put("oid", mOid);
            evaluateJson.put("level", mLevel + "");

            JSONArray goodsArray = new JSONArray();
            for (String goodsid : mGoodslist){
                goodsArray.put(goodsid);
            }
            evaluateJson.put("goods", goodsArray);

        } catch (JSONException e) {
        }

        Editable edit = mText.getText();
        // An empty comment is not sent at once: a dialog asks for confirmation, and only its
        // second button's listener sends, with the comment set to an empty string.
        if (TextUtils.isEmpty(edit)) {
            TipsUtils.createDialog(getContext(),R.string.dialog_message_evaluate)
                    .setButtonText(R.string.dialog_cancel_evaluate, R.string.dialog_sure_evaluate)
                    .setButton2OnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                evaluateJson.put("comment", "");
                                requestServer(evaluateJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        } else {
            try {
                // A non-empty comment is sent as typed, with no trimming.
                evaluateJson.put("comment", edit.toString());
                requestServer(evaluateJson);
            } catch (JSONException e) {
            }
        }

    }

    private void requestServer(JSONObject json) {
        // The body goes out as the addEvaluation request; the callback touches the UI only through
        // mHandler posts.
        new HttpRequest(new RequestCallback() {
            @Override
            public void callback(String data) {
                try {
                    final JSONObject obj = new JSONObject(data);
                    String status = obj.getString("status");
                    // Success means only a status equal to the string "1": it toasts success and
                    // finishes the activity, then returns so the failure toast is skipped.
                    if (status.equals("1")) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TipsUtils.showToast(getContext(), R.string.toast_evaluate_success);
                                getActivity().finish();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                }
                // Reached for any other status, and also when the reply is not JSON or has no
                // status, because the parse exception is caught above.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TipsUtils.showToast(getContext(), R.string.toast_evaluate_faild);
                    }
                });
            }
        }).postRequestOnChildThread("addEvaluation", json);
    }

    private void addGoodsView(LinearLayout content, Goods goods, int count) {
        if (goods == null) {
            return;
        }
        // A 6dp base unit, so each row gets 24dp of horizontal padding and 6dp of vertical
        // padding.
        int padding = Density.getInstence(getContext()).dip2px(6);
        LinearLayout linear = new LinearLayout(getContext());
        linear.setBackgroundColor(Color.WHITE);
        linear.setPadding(padding * 4, padding, padding * 4, padding);
        content.addView(linear, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setTextColor(getResources().getColor(R.color.color_text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(goods.getGname());
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        linear.addView(tv, params);

        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.thumb_up_normal);
        // Both children are MATCH_PARENT in a horizontal LinearLayout, so the negative spare space
        // is split by weight and the larger weight gets less: a 900px row gives the name 800px and
        // the icon 100px.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 8);
        linear.addView(iv, params);

        // onClick reads this tag back with toString as the goods id to toggle.
        iv.setTag(goods.getId());
        iv.setOnClickListener(this);
    }

}
