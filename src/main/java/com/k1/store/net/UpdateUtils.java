/*
 * Checks the server for a newer app package and downloads it. checkUpdate posts the update-info
 * request and hands the parsed apkInfo object, or null, to the caller. isNeedUpdate,
 * getUpdateMessage and getUpdateLog read that object, and update downloads the package it names on
 * a background thread. One shared instance is created lazily, and besides the saved check time no
 * state is kept between calls.
 */
package com.k1.store.net;

import android.os.Environment;
import android.text.TextUtils;

import com.k1.store.utils.FileManager;
import com.k1.store.utils.LocalUtils;
import com.k1.store.utils.Utils;

import k1.frame.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUtils
{
    /**
     * Evaluated once when the class loads, so the package always lands at k1store.apk in the
     * external storage root.
     */
    public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
    public static final String PATH_APK = PATH_SDCARD + "/k1store.apk";

    private static UpdateUtils sUpdateUtils;

    public static UpdateUtils getInstence()
    {
        if (sUpdateUtils == null)
        {
            sUpdateUtils = new UpdateUtils();
        }

        return sUpdateUtils;
    }

    private UpdateUtils()
    {
    }

    /**
     * Compares the info's versionCode with the installed version as integers: local 12 and server
     * 13 give true, while an equal or higher local version gives false. A missing key, a
     * non-number or a null info lands in the catch and also gives false.
     */
    public boolean isNeedUpdate(JSONObject info)
    {
        boolean isUpdate = false;

        try
        {
            String versionCode = info.getString("versionCode");
            int serverVersionCode = Integer.valueOf(versionCode);
            int localVersionCode = Integer.valueOf(Utils.getVersion());
            if (localVersionCode < serverVersionCode)
            {
                isUpdate = true;
            } else
            {
                isUpdate = false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return isUpdate;
    }

    public String getUpdateMessage(JSONObject info)
    {
        StringBuffer buffer = new StringBuffer();

        try
        {
            // Empty or missing fields are left out. With versionName 2.1 and size 3MB the text is
            // the version line, a newline, then the size line with no trailing newline.
            String versionName = Utils.tryTogetValueFromJson(info, "versionName");

            if (!TextUtils.isEmpty(versionName)) buffer.append("版本名称: " + versionName + "\n");

            String size = Utils.tryTogetValueFromJson(info, "size");

            if (!TextUtils.isEmpty(size)) buffer.append("文件大小: " + size);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    public String getUpdateLog(JSONObject info)
    {
        StringBuffer buffer = new StringBuffer();

        try
        {
            String updateLog = Utils.tryTogetValueFromJson(info, "updateLog");
            if (!TextUtils.isEmpty(updateLog))
            {
                // updateLog holds a JSON array in string form, and its entries are joined by
                // newlines with none after the last, so entries a and b give a, newline, b. A
                // parse error returns the lines built so far.
                JSONArray jsonArray = new JSONArray(updateLog);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    String log = jsonArray.getString(i);
                    LogUtils.d("log : " + log);
                    buffer.append(log);

                    if (i < jsonArray.length() - 1)
                    {
                        buffer.append("\n");
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    public void checkUpdate(final LoadCompleteListener listener)
    {
        HttpRequest request = new HttpRequest(new RequestCallback()
        {
            @Override
            public void callback(String data)
            {
                JSONObject info = null;
                try
                {
                    // Any parse failure, including a reply without apkInfo, leaves info null, and
                    // the listener is still called with it.
                    JSONObject infoAll = new JSONObject(data);

                    LogUtils.d("update info : " + infoAll);

                    info = infoAll.getJSONObject("apkInfo");
                } catch (Exception e)
                {
                }

                if (listener != null) listener.complete(info);
            }
        });
        request.postRequestOnSingleThread(HttpConst.Request.REQUEST_INTERFACE_TYPE_CHECK_UPDATE);

        /** 记录上次检查时间 */
        LocalUtils.Local local = LocalUtils.getInstence("temp");
        local.putLong("vertion_check_time", System.currentTimeMillis());
    }

    public void update(final JSONObject info, final DownloadManager.DownloadObserver observer)
    {
        // The work runs on a new thread, so observer.error is called from that thread rather than
        // the caller's.
        new Thread()
        {
            @Override
            public void run()
            {
                String updateUrl = Utils.tryTogetValueFromJson(info, "url");

                /** 如果地址为空 */
                if (updateUrl.isEmpty())
                {
                    // An empty url reports an error to the observer, if one was given, and
                    // downloads nothing.
                    if (observer != null) observer.error();
                    return;
                }

                /** 去掉开头 / */
                if (updateUrl.startsWith("/")) updateUrl = updateUrl.substring(1);

                updateUrl = HttpConst.Request.URL + updateUrl;

                /** 下载文件 */
                FileManager.delete(PATH_APK);
                DownloadManager.download(updateUrl, PATH_APK, observer);
            }
        }.start();
    }

    public void cancelDownload()
    {
    }
}
