/*
 * Robolectric tests for the login notice dialogs that Notice builds from a JSON config: the order
 * they appear in, the button each offers, their tracking events on the backend stub and how their
 * pop rules hold across a relaunch. setUp starts the stub and game host and clears the Notice
 * singleton; restartGame clears it again mid-test while stored state stays. Dialogs are found
 * through ShadowDialog and stepped through by clicking each one's confirm button.
 */
package com.brilavan.game.utils.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.brilavan.GameHost;
import com.brilavan.backend.BackendStub;
import com.brilavan.integrate.game.manager.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Three notices with popType 1001, 1003 (popTimes 1) and 1002, indexes 3, 5 and 1, and
     * actionType 2, 2 and 1; the tests expect B, A, C, that is highest index first, a close button
     * for actionType 2 and a quit-game button for 1.
     */
    static final String CONFIG = "{\"data\":{\"loginNotice\":["
            + "{\"noticeId\":\"a\",\"title\":\"A\",\"content\":\"once\",\"index\":\"3\",\"popType\":\"1001\",\"actionType\":\"2\"},"
            + "{\"noticeId\":\"b\",\"title\":\"B\",\"content\":\"times\",\"index\":\"5\",\"popType\":\"1003\",\"popTimes\":\"1\",\"actionType\":\"2\"},"
            + "{\"noticeId\":\"c\",\"title\":\"C\",\"content\":\"daily\",\"index\":\"1\",\"popType\":\"1002\",\"actionType\":\"1\"}]}}";
    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub(8998, "10086", "a1b2c3d4e5f6");
        GameHost.start();
        restartGame();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void restartGame() throws Exception {
        Field instance = Notice.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Dialog next(Dialog before) {
        // Gives pending main-looper work two seconds of simulated time, then returns the latest
        // dialog only if it is new and showing, else null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before || !dialog.isShowing() ? null : dialog;
    }

    static String shown(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.login_notice_title)).getText() + ":"
                + ((Button) dialog.findViewById(R.id.login_notice_confirm)).getText();
    }

    @Test
    public void noticesShowByIndexAndCloseToNext() throws Exception {
        Notice.getInstance().showNoticeDialog(CONFIG);
        Dialog first = next(null);
        assertEquals("B:关闭", shown(first));
        first.findViewById(R.id.login_notice_confirm).performClick();
        Dialog second = next(first);
        assertEquals("A:关闭", shown(second));
        second.findViewById(R.id.login_notice_confirm).performClick();
        Dialog third = next(second);
        assertEquals("C:退出游戏", shown(third));
        assertNotSame(first, third);
        // Events reach the stub over HTTPS, so this waits up to 100 rounds of 20 ms for the three
        // notice_pop events, one per shown notice.
        for (int i = 0; i < 100 && backend.events.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, backend.events.size());
        assertEquals("notice_pop", backend.events.get(0).getString("event"));
    }

    @Test
    public void noticeWhoseIdIsTakenByAnotherIsSkipped() throws Exception {
        // Renaming b's id to c leaves two notices with id c; the one titled B is never shown,
        // while the original C still follows A.
        Notice.getInstance().showNoticeDialog(CONFIG.replace("\"noticeId\":\"b\"", "\"noticeId\":\"c\""));
        Dialog first = next(null);
        assertEquals("A:关闭", shown(first));
        first.findViewById(R.id.login_notice_confirm).performClick();
        assertEquals("C:退出游戏", shown(next(first)));
    }

    @Test
    public void popTypesHoldAcrossStarts() throws Exception {
        Notice.getInstance().showNoticeDialog(CONFIG);
        Dialog dialog = next(null);
        // Clicks through until C, which is dismissed directly instead of through its quit-game
        // button.
        while (dialog != null && !shown(dialog).startsWith("C")) {
            dialog.findViewById(R.id.login_notice_confirm).performClick();
            dialog = next(dialog);
        }
        assertTrue(dialog != null);
        dialog.dismiss();

        restartGame();
        Notice.getInstance().showNoticeDialog(CONFIG);
        // b used its one time, a was shown once ever, c was shown today
        assertNull(next(dialog));
    }
}
