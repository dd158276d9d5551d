/*
 * Enforces play hours for certified minors and shows the real-name dialog. checkPlayTime reads
 * certification and age from LoginUtils. Inside the allowed hour it re-runs itself every minute
 * through HandlerUtil, and outside it shows a non-cancelable notice on CoreManager's current
 * Activity. forceClose turns off both the check and the real-name dialog.
 */
package com.brilavan.extensions.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brilavan.core.common.router.listener.CertificationResult;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import java.util.Calendar;

/**
 * 未成年人游戏时长限制：仅周五、周六、周日20:00-21:00可以游戏
 */
public class NoLoginAntiAddictionExt {
    private static NoLoginAntiAddictionExt instance;
    private boolean forceClose;
    private Dialog playTimeDialog;
    private final Runnable playTimeCheck = new Runnable() {
        @Override
        public void run() {
            checkPlayTime();
        }
    };

    public static NoLoginAntiAddictionExt getInstance() {
        if (instance == null) {
            instance = new NoLoginAntiAddictionExt();
        }
        return instance;
    }

    public void init(Context context) {
        checkPlayTime();
    }

    static boolean isHoliday(Calendar day) {
        int week = day.get(Calendar.DAY_OF_WEEK);
        return week == Calendar.FRIDAY || week == Calendar.SATURDAY || week == Calendar.SUNDAY;
    }

    static boolean canPlay(Calendar now) {
        // Hour 20 covers 20:00:00 through 20:59:59, so a check at 20:59 allows play and the next
        // one at 21:00 does not.
        return isHoliday(now) && now.get(Calendar.HOUR_OF_DAY) == 20;
    }

    void checkPlayTime() {
        LoginUtils login = LoginUtils.getInstance();
        // Uncertified users and adults are never limited. forceClose also ends the per-minute
        // chain, because no new check is posted.
        if (forceClose || !login.isCertified() || login.isAdult()) {
            return;
        }
        if (canPlay(Calendar.getInstance())) {
            // Only this branch reschedules, so checking stops once the notice is shown.
            HandlerUtil.postDelayed(playTimeCheck, 60 * 1000);
            return;
        }
        Activity activity = CoreManager.getInstance().getCurrentActivity();
        // Without a tracked Activity nothing is shown and nothing is rescheduled. An already
        // visible notice is not stacked.
        if (activity == null || (playTimeDialog != null && playTimeDialog.isShowing())) {
            return;
        }
        LogUtil.d("ext-login", "minor out of play time");
        playTimeDialog = new AlertDialog.Builder(activity).setTitle("防沉迷提示")
                .setMessage("未成年人仅可在周五、周六、周日的20:00-21:00进行游戏")
                .setCancelable(false).create();
        playTimeDialog.show();
    }

    /**
     * 是否强制不检测
     */
    public void setForceClose(boolean val) {
        forceClose = val;
        if (val && playTimeDialog != null) {
            playTimeDialog.dismiss();
        }
        // Re-enabling runs the check immediately, so a certified minor outside the hours sees the
        // notice again.
        if (!val) {
            checkPlayTime();
        }
    }

    /**
     * 是否是假日
     */
    public boolean gameHolidays() {
        return isHoliday(Calendar.getInstance());
    }

    /**
     * 是否展示实名认证框
     */
    public void adjustRealNameDialogShow() {
        final Activity activity = CoreManager.getInstance().getCurrentActivity();
        // Certified users get no dialog, and without a current Activity there is nowhere to show
        // it.
        if (forceClose || LoginUtils.getInstance().isCertified() || activity == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint("姓名");
        final EditText idNumber = new EditText(activity);
        idNumber.setHint("身份证号码");
        Button submit = new Button(activity);
        submit.setText("提交");
        layout.addView(name);
        layout.addView(idNumber);
        layout.addView(submit);
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle("实名认证")
                .setView(layout).setCancelable(false).create();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new certification attempt. The dialog stays until one attempt
                // succeeds, because it is not cancelable and only success dismisses it.
                LoginUtils.getInstance().certification(name.getText().toString(), idNumber.getText().toString(),
                        new CertificationResult() {
                            @Override
                            public void onResult(boolean success, String msg) {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                if (success) {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        });
        dialog.show();
    }
}
