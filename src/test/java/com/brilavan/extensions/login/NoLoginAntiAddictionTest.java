/*
 * Robolectric tests for the no-login anti-addiction service reached through ManagerService: local
 * ID-number checks, real-name certification against BackendStub, the real-name dialog, monthly
 * spending, the play-hour stop dialog for minors and the reported account level. Each test starts
 * the HTTPS backend stub on port 8998, starts the game host and clears both singletons, so it
 * begins with fresh instances. Calling restartGame again mid-test drops the instances while their
 * stored data stays, which is how the tests check what survives a relaunch. Tests that move the
 * default time zone rely on tearDown to restore the zone read at class load.
 */
package com.brilavan.extensions.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilavan.GameHost;
import com.brilavan.backend.BackendStub;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoLoginAntiAddictionTest {
    static final String MINOR = "110101201603011234";
    static final String ADULT = "110101199001011237";
    static final TimeZone ZONE = TimeZone.getDefault();
    final NoLoginAntiAddictionExtService service = ManagerService.NoLoginAntiAddictionExtServiceImp;
    BackendStub backend;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub(8998, "10086", "a1b2c3d4e5f6");
        activity = GameHost.start();
        restartGame();
    }

    @After
    public void tearDown() {
        backend.stop();
        TimeZone.setDefault(ZONE);
    }

    /**
     * Sets the private static instance field of LoginUtils and NoLoginAntiAddictionExt to null by
     * reflection, so the next access such as LoginUtils.getInstance() builds a new object that has
     * to reload its saved state; it throws NoSuchFieldException if either class lacks that field.
     */
    static void restartGame() throws Exception {
        for (Class<?> c : new Class<?>[]{LoginUtils.class, NoLoginAntiAddictionExt.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Returns the callback's "success|message", such as "true|认证成功"; the answer comes from the
     * backend stub over HTTPS, so it is awaited with GameHost.idleUntil rather than read at once.
     */
    String certify(String name, String id) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        service.certification(name, id, (success, msg) -> out.append(success).append('|').append(msg));
        GameHost.idleUntil(() -> out.length() > 0);
        return out.toString();
    }

    /**
     * Builds an 18-character number from area 110101, the birth date and sequence 123, then tries
     * each possible check character until IdCardUtil accepts it (empty error text); gives null if
     * none is accepted, e.g. for a birth date the verifier rejects.
     */
    static String idBornOn(Calendar birth) {
        String body = "110101" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(birth.getTime()) + "123";
        for (char check : "0123456789X".toCharArray()) {
            if (IdCardUtil.IdentityCardVerification(body + check).isEmpty()) {
                return body + check;
            }
        }
        return null;
    }

    /**
     * Gives the level only if getAccountLevel calls back before returning; while the level is
     * unknown the callback is held and this returns "", as accountLevelGivenOnceKnown shows.
     */
    String level() {
        StringBuilder level = new StringBuilder();
        service.getAccountLevel(account -> level.append(account.getLevel()));
        return level.toString();
    }

    @Test
    public void idNumberCheck() {
        assertEquals("", service.identityCardVerification(MINOR));
        assertEquals("", service.identityCardVerification(ADULT));
        // Each rejected number breaks one rule and the expected message names it: 17 characters, a
        // final Y, area code 99, month 13, a birth year still to come, and a check digit one off
        // from MINOR's.
        assertEquals("身份证号码应为18位", service.identityCardVerification("11010120160301123"));
        assertEquals("身份证号码格式错误", service.identityCardVerification("11010120160301123Y"));
        assertEquals("身份证地区编码错误", service.identityCardVerification("990101201603011234"));
        assertEquals("身份证出生日期无效", service.identityCardVerification("110101201613011234"));
        assertEquals("身份证出生日期无效", service.identityCardVerification("110101209903011234"));
        assertEquals("身份证校验码错误", service.identityCardVerification("110101201603011235"));
    }

    @Test
    public void certificationKeptAcrossStarts() throws Exception {
        assertEquals("true|认证成功", certify("张三", MINOR));
        assertEquals(20000, service.getMonPrice());
        restartGame();
        assertEquals(20000, service.getMonPrice());
        // Whatever alert dialog was latest after the restart (possibly none) must still be latest
        // after adjustRealNameDialogShow, so a certification stored before the restart keeps the
        // real-name dialog from opening.
        AlertDialog playTime = ShadowAlertDialog.getLatestAlertDialog();
        service.adjustRealNameDialogShow();
        assertEquals(playTime, ShadowAlertDialog.getLatestAlertDialog());

        // a day short of 18 today, 18 on the next day (GMT-12 and GMT+12 are a day apart)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        // Computed after the zone change, so today is the GMT-12 date; the stub's LocalDate.now()
        // runs in this JVM with the same default zone, so it also sees a 17-year-old.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -18);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("true|认证成功", certify("王五", idBornOn(birth)));
        assertEquals("minor", level());
        // GMT+12 is 24 hours ahead, so the local date is the 18th birthday; adult after the
        // restart means the level follows the current date, not the age given at certification.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
        restartGame();
        assertEquals("adult", level());
    }

    @Test
    public void certificationRefused() throws Exception {
        // Empty name and bad check digit each get their own message; after the server stops, the
        // generic try-later message must come back and the user stays uncertified.
        assertEquals("false|姓名不能为空", certify("", MINOR));
        assertEquals("false|身份证校验码错误", certify("张三", "110101201603011235"));
        backend.stop();
        assertEquals("false|认证失败，请稍后再试", certify("张三", ADULT));
        assertFalse(LoginUtils.getInstance().isCertified());
    }

    @Test
    public void realNameDialogSubmitsCertification() throws Exception {
        service.setForceClose(true);
        service.adjustRealNameDialogShow();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        service.setForceClose(false);
        service.adjustRealNameDialogShow();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout holding the name field, the ID field and the submit
        // view, in that order.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("李四");
        ((EditText) form.getChildAt(1)).setText(ADULT);
        form.getChildAt(2).performClick();
        // Submission goes to the backend, so the main looper is idled in up to 500 rounds of 10 ms
        // (about 5 s) until the dialog closes.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(dialog.isShowing());
        assertTrue(LoginUtils.getInstance().isCertified());
        // The stub answers -1 for holders aged 18 or more, and getMonPrice must report that -1.
        assertEquals(-1, service.getMonPrice());
    }

    @Test
    public void monthlySpendingKeptAcrossStarts() throws Exception {
        certify("张三", MINOR);
        // 600 before the restart and 400 after must add up to 1000 for the month; eventFee(0, ...)
        // below adds nothing and only reports the stored total.
        service.eventFee(600);
        restartGame();
        service.eventFee(400);
        StringBuilder total = new StringBuilder();
        LoginUtils.getInstance().eventFee(0, monthTotal -> total.append(monthTotal));
        assertEquals("1000", total.toString());
        assertEquals(20000, service.getMonPrice());
    }

    @Test
    public void minorPlaysOnlyHolidayEvenings() throws Exception {
        // canPlay reads the calendar's own fields: the Friday at 20:30 and the Sunday at 20:00
        // pass, while the Friday at 21:00 and a Wednesday at 20:30 fail.
        assertTrue(NoLoginAntiAddictionExt.canPlay(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 20, 30)));
        assertTrue(NoLoginAntiAddictionExt.canPlay(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 20, 0)));
        assertFalse(NoLoginAntiAddictionExt.canPlay(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 21, 0)));
        assertFalse(NoLoginAntiAddictionExt.canPlay(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 20, 30)));

        // 10:00 here, out of hours on any day
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that makes the local hour 10: at 03 UTC it sets GMT+7, at 22 UTC
        // GMT-12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 10 - utcHour)));
        service.init(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // init shows nothing before certification; certifying the minor out of hours must open the
        // stop dialog, which forceClose hides and clearing it shows again.
        assertEquals("true|认证成功", certify("张三", MINOR));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        service.setForceClose(true);
        assertFalse(dialog.isShowing());
        service.setForceClose(false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // forceClose is set before the restart, yet init on the fresh instances shows the stop
        // dialog for the stored minor, so the flag does not carry across a restart.
        service.setForceClose(true);
        restartGame();
        service.init(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void adultIsNeverStopped() throws Exception {
        certify("李四", ADULT);
        // Once certified, the adult gets no dialog from init at whatever hour the test runs.
        service.init(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void accountLevelGivenOnceKnown() throws Exception {
        StringBuilder level = new StringBuilder();
        service.getAccountLevel(account -> level.append(account.getAccount()).append('|').append(account.getLevel()));
        assertEquals("", level.toString());
        certify("张三", MINOR);
        // The callback held since before certification is then called with the ID masked to its
        // first six and last four characters, and level minor.
        assertEquals("110101********1234|minor", level.toString());
    }
}
