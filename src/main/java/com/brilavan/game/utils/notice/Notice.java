/*
 * Shows login notices from a JSON config as modal dialogs, one after another, highest index first.
 * showNoticeDialog parses the config once into noticeMap and a descending indexes array. It then
 * takes the next index and pops its notice. On the UI thread, it applies the notice's pop rule
 * using counters stored through SPUtil, and if allowed, shows the dialog after 1000 ms. A skipped
 * notice, or one closed with actionType 2, moves on to the next; actionType 1 exits the app. All
 * state lives in the singleton, so consumed notices stay consumed for the process.
 */
package com.brilavan.game.utils.notice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.router.service.TjManagerService;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.integrate.game.manager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
    /**
     * Also used as the SPUtil store name for the per-notice show flags, day markers and counters.
     */
    private static String TAG = "Notice";
    private static Notice instance;

    /**
     * Temporary Object form of indexList, converted to Integer[] by arrayChange.
     */
    private Object[] indexObjects;
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Indexes of notices not yet taken, sorted descending; each showNoticeDialog pass removes the
     * first one.
     */
    private Integer[] indexes;
    private boolean parsed;
    /**
     * The notice being handled. The delayed runnables read this field when they run, not when they
     * are posted.
     */
    private NoticeInfo noticeSts;
    /**
     * Keyed by noticeId; a notice is removed once it is taken, whether or not it is shown.
     */
    private HashMap<String, NoticeInfo> noticeMap = new HashMap<>();
    private Dialog dialog;
    private TextView tipText;
    private TextView titleText;
    private Button confirmButton;

    /**
     * Lazy creation without locking, so callers are expected to use it from one thread.
     */
    public static Notice getInstance() {
        if (instance == null) {
            instance = new Notice();
        }
        return instance;
    }

    /**
     * On API 21+, finishes and removes every task of the app, then finishes the current activity
     * if it is still alive. System.exit(0) then ends the process.
     */
    private void exitApp() {
        Activity activity = CoreManager.getInstance().getCurrentActivity();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            if (appTasks != null) {
                for (ActivityManager.AppTask appTask : appTasks) {
                    LogUtil.i(TAG, "appTasks item =" + appTask.getTaskInfo());
                    appTask.finishAndRemoveTask();
                }
            }
        }
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
        }

        System.exit(0);
    }

    /**
     * Sends a "notice_pop" event through the registered TjManagerService, or does nothing if none
     * is registered.
     */
    public static void reportData(Context context, HashMap<String, String> params) {
        TjManagerService tjManagerService = ManagerService.TjManagerServiceImp;
        if (tjManagerService != null) {
            tjManagerService.event(context, "notice_pop", params);
        }
    }

    /**
     * Casts each element to Integer, so a non-Integer element throws ClassCastException; an empty
     * array gives an empty result.
     */
    public Integer[] arrayChange(Object[] arr) {
        Integer[] strArray = new Integer[arr.length];
        for (int i = 0; i < arr.length; i++) {
            strArray[i] = (Integer) arr[i];
        }
        return strArray;
    }

    /**
     * True only when the config is valid JSON whose text contains "loginNotice" and notices remain
     * in noticeMap. An empty map is what ends the chain of notices.
     */
    public boolean isShowNotice(String noticeCfg) {
        if (!TextUtils.isEmpty(noticeCfg)) {
            try {
                JSONObject responseJson = new JSONObject(noticeCfg);
                if (responseJson.toString().contains("loginNotice")) {
                    return !noticeMap.isEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        LogUtil.d(TAG, "公告没有配置");
        return false;
    }

    //展示
    public void showDialog(NoticeInfo noticeInfo, String noticeCfg) {
        Activity activity = CoreManager.getInstance().getCurrentActivity();
        // isDestroyed needs API 17, so on older versions nothing is shown and the chain stops
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {

                HashMap<String, String> hashMap = new HashMap<>();
                // The pop event is reported before the dialog is built, with notice_type "0" for a
                // dialog.
                hashMap.put("notice_id", noticeInfo.getNoticeId());
                hashMap.put("notice_type", "0");  //0:弹窗
                reportData(activity, hashMap);
                ConfigVigame.getInstance().hideVirtualButton(activity);
                dialog = new Dialog(activity, R.style.NoticeeDialog);
                // The dialog cannot be dismissed by back or outside taps, so the confirm button is
                // the only way out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                RelativeLayout noticeView;
                int screenOrientation = ConfigVigame.getInstance().getScreenOrientation();
                // Orientation 0 picks the landscape layout; any other value gets the portrait one.
                if (screenOrientation == 0) {//横屏
                    noticeView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_login_notice_landscape, null);
                }else {//竖屏
                    noticeView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_login_notice_portrait, null);
                }

                tipText = noticeView.findViewById(R.id.login_notice_tip);
                titleText = noticeView.findViewById(R.id.login_notice_title);
                confirmButton = noticeView.findViewById(R.id.login_notice_confirm);
                tipText.setText(noticeInfo.getContent());
                titleText.setText(noticeInfo.getTitle());
                tipText.setMovementMethod(ScrollingMovementMethod.getInstance());
                // For other action types, the button keeps the layout's default text, and clicking
                // it only cancels the dialog.
                if (noticeInfo.getActionType() == 1) {  //退出游戏
                    confirmButton.setText(R.string.login_notice_quit);
                } else if (noticeInfo.getActionType() == 2) {  //关闭
                    confirmButton.setText(R.string.login_notice_close);
                }
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (noticeInfo.getActionType() == 1) {
                            exitApp();  //关闭app
                        } else if (noticeInfo.getActionType() == 2) {
                            // Starts the next notice; showNoticeDialog first dismisses this
                            // dialog.
                            showNoticeDialog(noticeCfg);    //查看下一个公告
                        }
                        dialog.cancel();
                    }
                });
                dialog.setContentView(noticeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout layout = noticeView.findViewById(R.id.ll_container);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Re-centres the content container at wrap-content height inside the full-screen
                // dialog view.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.setLayoutParams(params);
                dialog.show();
            }
        }
    }

    private void parseNotices(final String noticeCfg) {
        // Parsing happens once per process, so a config passed to later calls is ignored for
        // building the list.
        if (parsed) {  //只解析一次
            return;
        }

        if (!TextUtils.isEmpty(noticeCfg)) {
            try {
                JSONObject responseJson = new JSONObject(noticeCfg);
                // Matches "loginNotice" anywhere in the text; the notices themselves are read from
                // data.loginNotice.
                if (responseJson.toString().contains("loginNotice")) {
                    JSONObject loginNoticeJson = responseJson.optJSONObject("data");
                    JSONArray loginNoticeArray = loginNoticeJson.optJSONArray("loginNotice");
                    LogUtil.i(TAG, " loginNoticeArray.length()  = " + loginNoticeArray.length());
                    for (int i = 0; i < loginNoticeArray.length(); i++) {
                        NoticeInfo noticeSts = new NoticeInfo();
                        JSONObject noticeJson = loginNoticeArray.optJSONObject(i);
                        // Missing fields get defaults: id "0", empty content, title "公告", index 0,
                        // popType 1001 and actionType 1. Numeric fields are parsed from strings,
                        // so non-numeric text throws NumberFormatException, which the
                        // JSONException handler does not catch.
                        noticeSts.setNoticeId((noticeJson.optString("noticeId", "0")));
                        noticeSts.setContent((noticeJson.optString("content", "")));
                        noticeSts.setTitle((noticeJson.optString("title", "公告")));
                        noticeSts.setIndex((Integer.parseInt(noticeJson.optString("index", "0"))));
                        int popType = Integer.parseInt(noticeJson.optString("popType", "1001"));
                        noticeSts.setPopType(popType);
                        if (popType == 1003) {
                            // popTimes is only read for popType 1003. Its default of 0 means such
                            // a notice is never shown.
                            noticeSts.setPopTimes((Integer.parseInt(noticeJson.optString("popTimes", "0"))));
                        }
                        noticeSts.setActionType(Integer.parseInt(noticeJson.optString("actionType", "1")));
                        // A repeated noticeId replaces the earlier notice, but both indexes are
                        // still added below. One index may therefore find no notice later.
                        noticeMap.put((noticeJson.optString("noticeId", "0")), noticeSts);
                        indexList.add(Integer.parseInt(noticeJson.optString("index", "0")));
                    }
                    indexObjects = indexList.toArray();
                    indexes = arrayChange(indexObjects);
                    LogUtil.i(TAG, "indexss.length +" + indexObjects.length + "--indexs.length-" + indexes.length);
                    //排序
                    for (int i = 0; i < indexes.length; i++) {
                        for (int j = i + 1; j < indexes.length; j++) {
                            if (indexes[i] < indexes[j]) {
                                int a = indexes[i];
                                indexes[i] = indexes[j];
                                indexes[j] = a;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Marked parsed even when the config is empty or fails to parse, so a later valid config
        // is never read.
        parsed = true;
    }

    public void showNoticeDialog(final String noticeCfg) {  //显示弹窗信息
        // Closes any notice still on screen before moving to the next one.
        if (dialog != null) {
            dialog.dismiss();
        }

        parseNotices(noticeCfg);

        if (isShowNotice(noticeCfg)) {
            if (indexes.length > 0) {
                indexList = new ArrayList<>(Arrays.asList(indexes));
                noticeSts = null;
                for (Map.Entry<String, NoticeInfo> entry : noticeMap.entrySet()) {
                    // Picks the notice whose index matches the largest remaining one. With
                    // duplicate indexes, the last match in HashMap iteration order wins, and the
                    // others are never shown.
                    if (entry.getValue().getIndex() == indexList.get(0)) {
                        noticeSts = entry.getValue();
                    }
                }
                LogUtil.i(TAG, " indexList11 =" + indexList);
                indexList.remove(0);
                // Drops the consumed index, so each pass advances by one, and the recursion ends
                // when indexes runs out or the map empties.
                indexes = arrayChange(indexList.toArray());
                LogUtil.i(TAG, " indexs =" + indexes);
                if (noticeSts != null) {
                    // Removed before the pop rule is checked, so a notice skipped by its rule is
                    // not retried in this process.
                    noticeMap.remove(noticeSts.getNoticeId()); //删除公告
                    LogUtil.i(TAG, "noticeSts id :" + noticeSts.getNoticeId() + "--noticeSts popType :" + noticeSts.getPopType());
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A popType other than 1001–1003 neither shows the notice nor moves on
                            // to the next one.
                            switch (noticeSts.getPopType()) {
                                case 1001://仅展示一次
                                    // 1001 shows a notice once per install: a stored flag per
                                    // noticeId is set before the delayed show.
                                    boolean isShowNotice = SPUtil.getBoolean(TAG, "isNoticeShowed" + noticeSts.getNoticeId(), false);
                                    if (!isShowNotice) {
                                        SPUtil.setBoolean(TAG, "isNoticeShowed" + noticeSts.getNoticeId(), true);
                                        Runnable showNoticeR = new Runnable() {
                                            @Override
                                            public void run() {
                                                showDialog(noticeSts, noticeCfg);
                                            }
                                        };
                                        HandlerUtil.postDelayed(showNoticeR, 1000);
                                    } else {
                                        showNoticeDialog(noticeCfg);
                                    }
                                    break;
                                case 1002://当天不再弹出
                                    int today = SPUtil.getInt(TAG, "today" + noticeSts.getNoticeId(), -1);
                                    Calendar mCal = Calendar.getInstance();
                                    int mDay = mCal.get(Calendar.DAY_OF_YEAR);
                                    // 1002 stores the day of year last shown. For example, a
                                    // stored 120 with today 121 shows the notice and stores 121,
                                    // while a stored 121 on day 121 skips it.
                                    if (today == -1 || today != mDay) {
                                        SPUtil.setInt(TAG, "today" + noticeSts.getNoticeId(), mDay);
                                        LogUtil.i(TAG, "次數：" + SPUtil.getInt(TAG, "popTimes", 0));
                                        Runnable showNoticeR = new Runnable() {
                                            @Override
                                            public void run() {
                                                showDialog(noticeSts, noticeCfg);
                                            }
                                        };
                                        HandlerUtil.postDelayed(showNoticeR, 1000);
                                    } else {
                                        showNoticeDialog(noticeCfg);
                                    }
                                    break;
                                case 1003://限定次数
                                    int popTimes = SPUtil.getInt(TAG, "popTimes" + noticeSts.getNoticeId(), 0);
                                    // 1003 allows popTimes shows in total. With popTimes 3, stored
                                    // counts 0, 1 and 2 show and increment, and at 3 the notice is
                                    // skipped.
                                    if (popTimes < noticeSts.getPopTimes()) {
                                        SPUtil.setInt(TAG, "popTimes" + noticeSts.getNoticeId(), popTimes + 1);
                                        LogUtil.i(TAG, "次數：" + SPUtil.getInt(TAG, "popTimes" + noticeSts.getNoticeId(), 0));
                                        Runnable showNoticeR = new Runnable() {
                                            @Override
                                            public void run() {
                                                showDialog(noticeSts, noticeCfg);
                                            }
                                        };
                                        HandlerUtil.postDelayed(showNoticeR, 1000);
                                    } else {
                                        showNoticeDialog(noticeCfg);
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    // No notice has this index because a later notice with the same id replaced
                    // it, so move on to the next index.
                    showNoticeDialog(noticeCfg);    //该序号的公告已被同id的公告替换
                }
            }
        }
    }


}
