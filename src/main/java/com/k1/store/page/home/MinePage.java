/*
 * Builds the "mine" tab page, which shows account rows, login and logout, and an in-app update
 * flow. Share and update clicks work for anyone; the other rows send a logged-out user to the
 * login page and otherwise confirm logout or open a sub-page. An update runs checkUpdate, then a
 * confirm dialog, then download, then the DownloadObserver callbacks changed, finish and error,
 * which share isDownloading, hasDownload and mApkPath to decide what the update row does next.
 * Gaining focus starts the title loading indicator and queues mRunnable, which hops back through
 * mHandler to initData; initData fills the rows and stops the indicator.
 */
package com.k1.store.page.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.k1.store.R;
import com.k1.store.cache.LoginCache;
import com.k1.store.net.DownloadManager;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.net.UpdateUtils;
import com.k1.store.page.GeneralView;
import com.k1.store.page.login.LoginConfig;
import com.k1.store.page.mine.FeedbackConfig;
import com.k1.store.page.mine.JoinConfig;
import com.k1.store.page.mine.PasswordConfig;
import com.k1.store.utils.NetUtils;
import com.k1.store.utils.ThreadUtils;
import com.k1.store.utils.TipsUtils;
import com.k1.store.utils.Utils;
import com.k1.store.widget.CustomDialog;
import com.k1.store.widget.Progress;

import java.io.File;

import k1.frame.PageActivity;
import k1.frame.interfaces.OnPageFocusListener;
import k1.frame.utils.LogUtils;
import k1.frame.utils.Res;
import k1.frame.views.Title;

import org.json.JSONObject;

public class MinePage extends GeneralView implements OnPageFocusListener, View.OnClickListener,
        NetUtils.NetworkListener, DownloadManager.DownloadObserver {
    private View mRoot;
    private LoginCache mLoginCache;
    private Progress mProgress;
    /**
     * Created on the thread that builds the page; callbacks post UI work through it so that work
     * runs on that thread.
     */
    private Handler mHandler;
    private String mApkPath;
    /**
     * Set by finish; from then on the update row offers to install mApkPath instead of checking
     * again.
     */
    private boolean hasDownload;
    /**
     * Set before a download starts and cleared by finish or error; while true, taps on the update
     * row are ignored.
     */
    private boolean isDownloading;
    private Button mButton;

    public MinePage(Context context) {
        super(context);
        mHandler = new Handler();
        mLoginCache = LoginCache.getInstence(context);
        // The layout is inflated straight into this view and stays invisible until the first
        // initData call fills in the row texts.
        mRoot = LayoutInflater.from(context).inflate(R.layout.activity_mine, this);
        mRoot.setVisibility(View.INVISIBLE);
        findViewById(R.id.name).setOnClickListener(this);
        findViewById(R.id.phone).setOnClickListener(this);
        // The phone row keeps its click listener, but its option child is hidden.
        findViewById(R.id.phone).findViewById(R.id.option).setVisibility(View.GONE);
        findViewById(R.id.editpassword).setOnClickListener(this);
        findViewById(R.id.join).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        mButton = (Button) findViewById(R.id.logout_login);
        mButton.setOnClickListener(this);
        addProgressView();
            // The test row is always made visible here and shows the current versionCode.
            findViewById(R.id.test_parent).setVisibility(View.VISIBLE);
            setGeneralInfo(
                    R.id.test,
                    R.drawable.mine_debug,
                    "测试包: versionCode=" + Utils.getVersion(),
                    0);
    }

    private void addProgressView() {
        // The bar overlays the update row by going into the parent of that row's image and filling
        // it, so download progress draws across the row.
        ViewGroup vg = (ViewGroup) findViewById(R.id.update).findViewById(R.id.image).getParent();
        mProgress = new Progress(getContext());
        // This is an ARGB color with alpha 0x33, so the bar stays see-through over the row.
        mProgress.setColor(0x3376EE00);
        vg.addView(mProgress, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Hidden until the first changed callback makes it visible.
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update) {
            if (!isDownloading) {
                // Disabling the row for 1000 ms drops repeated taps that would stack several check
                // or install dialogs.
                v.setEnabled(false);
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.update).setEnabled(true);
                    }
                }, 1000);
                if (hasDownload) {
                    showInstallDialog();
                } else {
                    checkUpdate();
                }
            }
        } else if (v.getId() == R.id.share) {
            Utils.share(v.getContext());
        } else if (!mLoginCache.isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putInt("login_type", 1);
            PageActivity.open(getContext(), LoginConfig.class, bundle);
        } else if (v.getId() == R.id.logout_login) {

            final CustomDialog dialog = TipsUtils.createDialog(getContext(),
                    getString(R.string.dialog_logout_message));
            dialog.setButtonText(R.string.dialog_logout_cancel, R.string.dialog_logout_sure);
            dialog.setButton2OnClick(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mLoginCache.logout();
                    // Redraws the rows in their logged-out state right after logout.
                    initData();
                }
            });
            dialog.show();
        } else {
            // The name and phone rows fall through to the default and do nothing for a logged-in
            // user.
            switch (v.getId()) {
                case R.id.join:
                    PageActivity.open(getContext(), JoinConfig.class);
                break;
                case R.id.editpassword:
                    PageActivity.open(getContext(), PasswordConfig.class);
                break;
                case R.id.feedback:
                    PageActivity.open(getContext(), FeedbackConfig.class);
                break;
                default:
                break;
            }
        }
    }

    /**
     * Offers to install the already downloaded file at mApkPath, using the second install message.
     */
    private void showInstallDialog() {
        final CustomDialog installDialog = TipsUtils.createDialog(getContext(),
                R.string.dialog_install_update_message2);
        installDialog
                .setButtonText(R.string.dialog_install_update_cancel,
                        R.string.dialog_install_update_sure);
        installDialog.setButton2OnClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.installApk(getActivity(), mApkPath);
            }
        });
        installDialog.show();
    }

    /**
     * A null result from UpdateUtils counts as a failed check and shows an error toast. A non-null
     * result is read as a JSONObject, and isNeedUpdate decides between a latest-version toast and
     * an update dialog.
     */
    private void checkUpdate() {
        final CustomDialog dialog = TipsUtils.createDialog(getContext(),
                R.string.dialog_check_update_message);
        dialog.setButtonText(R.string.dialog_check_update_cancel, R.string.dialog_check_update_sure);
        dialog.showLoading();
        UpdateUtils.getInstence().checkUpdate(new LoadCompleteListener() {

            @Override
            public void complete(final Object obj) {
                if (obj != null) {
                    // Blocks the thread that calls complete for one second before the loading
                    // dialog is cancelled.
                    SystemClock.sleep(1000);
                    dialog.cancel();
                    if (!UpdateUtils.getInstence().isNeedUpdate((JSONObject) obj)) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                TipsUtils.showToast(getContext(), R.string.toast_is_latest_version);
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A fresh dialog is built for the result; the title changes only
                                // when the update message or the log is non-empty.
                                final CustomDialog dialog = TipsUtils.createDialog(getContext(),
                                        R.string.dialog_check_update_message);
                                String update_message = UpdateUtils.getInstence().getUpdateMessage(
                                        (JSONObject) obj);
                                if (!TextUtils.isEmpty(update_message)) {
                                    dialog.setTitle("小K有更新啦!");
                                    dialog.setMessageLevel2(update_message);
                                }
                                String update_log = UpdateUtils.getInstence().getUpdateLog(
                                        (JSONObject) obj);
                                if (!TextUtils.isEmpty(update_log)) {
                                    dialog.setTitle("小K有更新啦!");
                                    // The log is drawn in Res.color.k1 at size 16, below any
                                    // level-2 message set above.
                                    dialog.setMessage(update_log, Res.color.k1, 16);
                                }
                                dialog.setButton2OnClick(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirm button passes the same update JSON on to
                                        // download.
                                        download((JSONObject) obj);
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            TipsUtils.showToast(getContext(), R.string.toast_check_update_error);
                        }
                    });
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Starts at once on Wi-Fi; otherwise it asks first, and nothing starts unless the user
     * confirms. isDownloading is set before update is called, so the update row is already locked
     * when progress arrives.
     */
    public void download(final JSONObject info) {
        if (NetUtils.getInstence().isWifiConnect()) {
            isDownloading = true;
            UpdateUtils.getInstence().update(info, this);
        } else {
            final CustomDialog wifiTipsDialog = TipsUtils.createDialog(getContext(),
                    R.string.dialog_wifi_tips_message);
            wifiTipsDialog
                    .setButtonText(R.string.dialog_wifi_tips_cancel, R.string.dialog_wifi_tips_sure);
            wifiTipsDialog.setButton2OnClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isDownloading = true;
                    UpdateUtils.getInstence().update(info, MinePage.this);
                }
            });
            wifiTipsDialog.show();
        }
    }

    @Override
    public void changed(final int percent) {
        // Sets the flag again in case progress arrives without download having set it.
        isDownloading = true;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                LogUtils.d("percent : " + percent);
                mProgress.setVisibility(View.VISIBLE);
                mProgress.setProgress(percent);
            }
        });
    }

    /**
     * Records the path and flags first, so a later tap on the update row goes to
     * showInstallDialog. The install prompt appears only if the file exists at that path.
     */
    @Override
    public void finish(String path) {
        isDownloading = false;
        hasDownload = true;
        mApkPath = path;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                File file = new File(mApkPath);
                if (file.exists()) {
                        CustomDialog installDialog = TipsUtils.createDialog(getContext(),
                                R.string.dialog_install_update_message);
                        installDialog.setButtonText(R.string.dialog_install_update_cancel,
                                R.string.dialog_install_update_sure);
                        installDialog.setButton2OnClick(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Utils.installApk(getActivity(), mApkPath);
                            }
                        });
                        installDialog.show();
                }
            }
        });
    }

    @Override
    public void error() {
        isDownloading = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showLoading() {
        // Assumes the context is an Activity whose layout holds a Title under Res.title.id;
        // otherwise the cast or startLoading fails.
        Activity activity = (Activity) getContext();
        Title title = (Title) activity.findViewById(Res.title.id);
        title.startLoading();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopLoading() {
        Activity activity = (Activity) getContext();
        Title title = (Title) activity.findViewById(Res.title.id);
        title.stopLoading();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageFocus(boolean focus) {
        // On focus the shared title is set to this tab's name and its loading indicator is
        // started; initData stops it once the rows are filled.
        if (focus) {
            Activity activity = (Activity) getContext();
            Title title = (Title) activity.findViewById(Res.title.id);
            title.setTitle(getResources().getString(R.string.mine_tab_name));
            showLoading();
            // While a refresh is pending, further focus events do not queue another.
            if (!mHaspost) {
                mHaspost = true;
                ThreadUtils.getInstence().postRunnable(mRunnable);
            }
        } else {
            stopLoading();
        }
    }

    @Override
    public void netwrokStatusChanged(boolean isConnected) {
        // The passed flag is ignored and connectivity is read again from NetUtils; if connected,
        // the focus path reloads the page.
        if (NetUtils.getInstence().isConnect()) {
            onPageFocus(true);
        }
    }

    /**
     * True from the moment mRunnable is queued until its posted task runs on mHandler's thread.
     */
    private boolean mHaspost = false;
    /**
     * Runs on the ThreadUtils worker and only posts back to mHandler, so initData and the flag
     * reset both happen on the page's thread.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mHaspost = false;
                    initData();
                }
            });
        }
    };

    /**
     * Redraws every row from the current login state, so it serves both the first load and the
     * refresh after logout. The nickname and phone come from mLoginCache.getUser() only when
     * isLogin is true.
     */
    private void initData() {
        mRoot.setVisibility(View.VISIBLE);
        Button logInOut = (Button) this.findViewById(R.id.logout_login);
        if (mLoginCache.isLogin()) {
            logInOut.setText("退出登陆");
            setGeneralInfo(R.id.name,"昵称: " + mLoginCache.getUser().getName());
            setGeneralInfo(R.id.phone,R.drawable.mine_login, mLoginCache.getUser().getPhone(), 0);
        } else {
            logInOut.setText("登陆");
            setGeneralInfo(R.id.name,"昵称");
            setGeneralInfo(R.id.phone,R.drawable.mine_login, "未登陆", 0);
        }
        setGeneralInfo(R.id.editpassword,R.drawable.mine_password, "修改密码", 0);
        setGeneralInfo(R.id.join,R.drawable.mine_join, "加入我们", 0);
        setGeneralInfo(R.id.feedback,R.drawable.mine_feedback, "我要吐槽", 0);
        setGeneralInfo(R.id.update, R.drawable.mine_update, "版本更新", 0);
        setGeneralInfo(R.id.share, R.drawable.mine_share, "分享给好友", 0);
        // Ends the title loading indicator started by onPageFocus.
        stopLoading();
    }
}
