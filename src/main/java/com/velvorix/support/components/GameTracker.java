/*
 * Records named events in a local database and uploads them in batches. trackEvent stores each
 * event on a pool thread; when the top-events query returns exactly reportMax rows,
 * reportEventData wraps them in a JSON payload with device fields. sendEventNotify then encrypts
 * that payload with RSAUtil, gzips it and POSTs it, and ClearEventData clears the pending batch,
 * deleting the stored rows only after HTTP 200. A 30-second CountDownTimer flushes smaller
 * batches. All state is static and shared: mContext from onCreate, the pending mEventArray and the
 * isReportting guard.
 */
package com.velvorix.support.components;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.CountDownTimer;

import com.velvorix.support.appsflyer.AppsFlyerHelper;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.db.SupportDBManager;
import com.velvorix.support.utils.AppUtil;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;
import com.velvorix.support.utils.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTracker {

    public static final String EVENT_TERMS_AGREE = "event_terms_agree";//同意条款

    public static final String EVENT_ONE_CALL_LOGIN = "event_one_call_login";//游戏开始点击界面时事件
    public static final String EVENT_ONE_SPLASH_IMAGE = "event_one_splash_image";//游戏登场图出现时事件
    public static final String EVENT_ONE_UPDATE_START = "event_one_update_start";//游戏更新 开始事件
    public static final String EVENT_ONE_UPDATE_COMPLETE = "event_one_update_complete";//游戏更新 完成事件
    public static final String EVENT_ONE_LOAD_START = "event_one_load_start";//游戏资源加载 开始事件
    public static final String EVENT_ONE_LOAD_COMPLETE = "event_one_load_complete";//游戏资源加载 完成事件

    public static final String EVENT_TUTORIAL_START = "event_tutorial_start";//教程开始事件
    public static final String EVENT_TUTORIAL_COMPLETE = "event_tutorial_complete";//教程完成事件
    public static final String EVENT_NEW_CHARACTER = "event_new_character";//新角色创建事件

    public static final String EVENT_LEVEL = "event_level_";//等级相关事件，后面拼对应等级  如event_level_100
    public static final String EVENT_VIP = "event_vip_";//vip等级相关事件，后面拼对应vip等级  如event_vip_10
    public static final String EVENT_VISIT_SHOP = "event_visit_shop";//访问商店的事件
    public static final String EVENT_VISIT_FANSITE = "event_visit_fansite";//访问粉丝站的事件

    /**
     * Batch size. trackEvent sends only when the query yields exactly this many rows, while the
     * timer path sends any nonzero count.
     */
    private static final int reportMax = 10;
    /**
     * Stays null until onCreate; every background task returns early while it is null, so events
     * tracked before onCreate are never stored.
     */
    private static Context mContext;
    /**
     * Runs 30 seconds with one-second ticks; onFinish flushes only if a tick marked it started and
     * it was not cancelled.
     */
    private static CheckStateCDT mCheckStateCDT = new CheckStateCDT(30 * 1000,
            1000);
    /**
     * Pending batch. After a non-200 reply it is emptied while the rows stay in the database;
     * after an exception it keeps its contents and is resent as is.
     */
    private static JSONArray mEventArray = new JSONArray();
    /**
     * Set while a batch is being built or sent, so other report attempts back off instead of
     * sending twice.
     */
    private static boolean isReportting = false;

    public static void initApplication(Application application) {
        AppsFlyerHelper.getInstance().initApplication(application);
    }

    public static AppsFlyerHelper getAppsFlyerHelper() {
        return AppsFlyerHelper.getInstance();
    }

    /**
     * Both readiness checks always return false.
     */
    public static boolean isAdjustReady() {
        return false;
    }

    public static boolean isIgawReady() {
        return false;
    }

    /**
     * isStarted() becomes true only at the first onTick, not when start() is called.
     */
    public static void onCreate(Context context) {
        mContext = context;
        if (!mCheckStateCDT.isStarted()) {
            mCheckStateCDT.start();
        }
    }

    /**
     * An empty name is ignored, and null or empty data is stored as "". Storage runs on the pool,
     * so this returns before the event is saved.
     */
    public static void trackEvent(final String eventName, final String eventData) {
        LogUtil.d("eventName = " + eventName + ",eventData = " + eventData);
        if (FormatUtil.isEmpty(eventName)) {
            return;
        }
        if (!mCheckStateCDT.isStarted()) {
            mCheckStateCDT.start();
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                SupportDBManager manager = new SupportDBManager(mContext);

                manager.eventReplace(eventName,
                        FormatUtil.isEmpty(eventData) ? "" : eventData,
                        System.currentTimeMillis());
                // For example, with nine events stored the cursor is just closed and the timer is
                // left to send them; the tenth event triggers an immediate report.
                Cursor cursor = manager.getTopEvents(reportMax);
                if (cursor.getCount() == reportMax) {
                    reportEventData(cursor);
                } else {
                    cursor.close();
                }
                // The cursor is closed inside reportEventData or above.
                manager.closeDB();
            }
        };

        GameThreadPoolManager.getIntance().execute(task);

    }

    private static void reportEventData(Cursor cursor) {
        if (!isReportting) {
            if (cursor != null) {
                try {
                    // Set before any work, so a concurrent call sees it and only logs
                    // "reportting".
                    isReportting = true;
                    LogUtil.d("cursor count = " + cursor.getCount());
                    // Nothing to send: the guard is cleared and the timer restarted so polling
                    // continues; the finally block still closes the cursor.
                    if (cursor.getCount() == 0) {
                        isReportting = false;
                        if (!mCheckStateCDT.isStarted()) {
                            mCheckStateCDT.start();
                        }
                        return;
                    }
                    JSONObject root = new JSONObject();
                    root.put("package", GameSettings.packageName);
                    root.put("mac", AppUtil.getUniqueNumber());
                    root.put("sdkVersion", GameSettings.sdkVersion);
                    root.put("clientVersion", AppUtil.getVersionName());
                    root.put("device", AppUtil.getModelName());
                    root.put("platform", "Android");
                    root.put("platformVersion", AppUtil.getPlatformVersion());
                    // Rows are read only when no batch is pending; otherwise the leftover batch
                    // from a failed send is used and the cursor's rows are ignored this time.
                    if (mEventArray.length() == 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                JSONObject jsonObject = new JSONObject();
                                String time = cursor
                                        .getString(cursor
                                                .getColumnIndex("event_time"));
                                // The timestamp is kept as the column's string, because
                                // ClearEventData later deletes by this exact key and timestamp
                                // pair.
                                jsonObject.put("timestamp", time);
                                String event_name = cursor
                                        .getString(cursor
                                                .getColumnIndex("event_name"));
                                jsonObject.put("key", event_name);
                                String event_data = cursor
                                        .getString(cursor
                                                .getColumnIndex("event_data"));
                                jsonObject
                                        .put("value",
                                                FormatUtil.isEmpty(event_data) ? ""
                                                        : event_data);

                                mEventArray.put(jsonObject);
                            } while (cursor.moveToNext());
                        }
                    }
                    // A batch still pending after a failed send goes out again.
                    root.put("events", mEventArray);

                    LogUtil.d("eventJson = " + root.toString());
                    // Runs synchronously on this thread; only a JSONException from building the
                    // payload clears the guard here.
                    sendEventNotify(root.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    isReportting = false;
                } finally {
                    cursor.close();
                }
            } else {
                LogUtil.e("cursor is null");
            }
        } else {
            LogUtil.d("reportting");
        }
    }

    /**
     * Does nothing unless the guard is set and a batch is pending. It encrypts the UTF-8 bytes of
     * the JSON with trackKey, gzips the result and POSTs it.
     */
    private static void sendEventNotify(final String data) {
        if (isReportting) {
            if (mEventArray.length() > 0) {
                HttpURLConnection conn = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("http://");
                    byte[] encryptdata = RSAUtil.encryptByPublicKeyForSpilt(
                            data.getBytes(), GameSettings.trackKey.getBytes(),
                            true);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream gos = new GZIPOutputStream(bos);
                    gos.write(encryptdata);
                    // Closing the gzip stream before toByteArray writes the gzip trailer; without
                    // it the body would be truncated.
                    gos.close();
                    String url = GameSettings.domain;
                    LogUtil.d("url = " + url + "/report");
                    sb.append(url + "/report");
                    URL reportUrl = new URL(sb.toString());
                    conn = (HttpURLConnection) reportUrl.openConnection();

                    conn.setRequestProperty("Content-Type",
                            "application/oct-stream");
                    conn.setRequestProperty("Content-Encoding", "gzip");
                    conn.setRequestProperty("appId", GameSettings.appId);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");

                    conn.getOutputStream().write(bos.toByteArray());
                    bos.close();
                    // Blocks until the server answers.
                    int code = conn.getResponseCode();
                    LogUtil.d("responseCode = " + code);
                    // Cleared before ClearEventData so the timer it restarts can report again.
                    isReportting = false;
                    // Only 200 deletes the rows from the database; any other code empties the
                    // array but keeps the rows, so they are read again on the next report.
                    if (code == HttpURLConnection.HTTP_OK) {
                        ClearEventData(true);
                    } else {
                        ClearEventData(false);
                    }
                } catch (ProtocolException e) {
                    LogUtil.e("e = " + e.getMessage());
                    isReportting = false;
                } catch (MalformedURLException e) {
                    LogUtil.e("e = " + e.getMessage());
                    isReportting = false;
                } catch (IOException e) {
                    LogUtil.e("e = " + e.getMessage());
                    isReportting = false;
                } catch (Exception e) {
                    LogUtil.e("e = " + e.getMessage());
                    isReportting = false;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    isReportting = false;
                }
            }
        }
    }

    private static void ClearEventData(boolean needClearDB) {
        if (mEventArray.length() > 0) {
            if (mContext == null) {
                return;
            }
            SupportDBManager manager = new SupportDBManager(mContext);
            try {
                // Walks backwards so each remove leaves the indices still to visit unchanged.
                for (int j = mEventArray.length() - 1; j >= 0; j--) {
                    if (needClearDB) {
                        JSONObject jsonObject = (JSONObject) mEventArray.get(j);
                        String key = jsonObject.optString("key", "");
                        String time = jsonObject.optString("timestamp", "");
                        manager.eventDelete(key, time);
                    }
                    mEventArray.remove(j);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            manager.closeDB();
            // Restarted so events still in the database are flushed within the next 30 seconds.
            if (!mCheckStateCDT.isStarted()) {
                mCheckStateCDT.start();
            }
        }
    }

    /**
     * Tracks its own running flag, because CountDownTimer offers no way to ask whether it is
     * running.
     */
    private static class CheckStateCDT extends CountDownTimer {
        private boolean isStarted = false;

        public CheckStateCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isStarted() {
            return isStarted;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick. If a report is in progress the timer cancels itself, so onFinish
            // does no flush this round; the empty-cursor path or ClearEventData starts it again.
            isStarted = true;
            if (isReportting) {
                isStarted = false;
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Unlike trackEvent, this sends whatever count the query returns; for example, three
            // pending events go out after 30 seconds, and an empty result just restarts the timer.
            if(isStarted){
                isStarted = false;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        SupportDBManager manager = new SupportDBManager(mContext);

                        Cursor cursor = manager.getTopEvents(reportMax);
                        reportEventData(cursor);
                        manager.closeDB();
                    }
                };

                GameThreadPoolManager.getIntance().execute(task);
            }
        }
    }
}
