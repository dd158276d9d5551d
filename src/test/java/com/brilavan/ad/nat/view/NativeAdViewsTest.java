/*
 * Robolectric tests for the native ad views: icon, GIF banner, reward Activity, splash and the
 * two-ad plaque. Each test builds NativeAdData through ad, which points images at a local HTTP
 * server, shows the view through container into host, then drives clocks and clicks and checks
 * layout, texts, closing and ADParam status. Image loads run in the background, so tests wait with
 * idleUntil, and timed behaviour is driven with idleFor on the main looper.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brilavan.GameHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.GameHost;
import com.brilavan.backend.BackendStub;
import com.brilavan.integrate.game.manager.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewsTest {
    /**
     * Static and only ever increased, so ad ids stay distinct across tests that share SDKManager's
     * registrations. twoPlaques relies on the last two ids being nextId-2 and nextId-1.
     */
    static int nextId = 100;
    HttpServer images;
    BackendStub backend;
    Activity activity;
    FrameLayout host;
    /**
     * Stands in for the game's ad host: views are added to host, and the test Activity is
     * supplied.
     */
    final ADContainer container = new ADContainer() {
        public void addADView(View view, String tag) {
            host.addView(view);
        }

        public Activity getActivity() {
            return activity;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The real drawable bytes serve as a valid PNG. Only /ad.png is registered, so any other
        // path, such as /missing.png, gets a 404 from the server.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/native_msg_gif_bg.png"));
        // Port 0 lets the system choose a free port, and ad() reads it back from getAddress.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/ad.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        // Records the SDK's reporting requests; the splash failure test reads its events list.
        backend = new BackendStub(8998, "10086", "a1b2c3d4e5f6");
        activity = GameHost.start();
        host = new FrameLayout(activity);
        activity.setContentView(host);
    }

    @After
    public void tearDown() {
        images.stop(0);
        backend.stop();
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs whatever becomes due, which drives
        // countdowns without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    NativeAdData ad(int id, String platform, int ecpm, String image) {
        // The texts carry the id so assertions can tell ads apart. Tests that pass an empty image
        // path give the ad its own media View instead.
        NativeAdData data = new NativeAdData(new ADParam(id, "code" + id, platform, ecpm));
        data.setTitle("Title" + id);
        data.setDesc("Desc" + id);
        data.setButtonText("Get");
        data.setImageUrl("http://127.0.0.1:" + images.getAddress().getPort() + image);
        return data;
    }

    @Test
    public void iconShowsAtItsPlaceAndCloses() throws Exception {
        NativeAdData data = ad(nextId++, "gdt", 1, "/ad.png");
        ADParam param = data.getAdParam();
        // Position and size come from ADParam string values and are expected back unscaled as the
        // layout margins and size.
        param.setValue("x", "10");
        param.setValue("y", "20");
        param.setValue("width", "100");
        param.setValue("height", "120");
        NativeIconView icon = new NativeIconView(activity, data);
        icon.showAd(container);
        ViewGroup media = icon.findViewById(R.id.fl_mediaViewContainer);
        // The image is fetched in the background, so the test waits until it has been added to the
        // media container.
        idleUntil(() -> media.getChildCount() > 0);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(100, lp.width);
        assertEquals(120, lp.height);
        assertEquals(120, media.getLayoutParams().height);
        assertNotNull(((BitmapDrawable) ((ImageView) media.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals("广告", ((TextView) ((ViewGroup) icon.findViewById(R.id.logo_view)).getChildAt(0)).getText());

        ViewGroup root = icon.findViewById(R.id.dialog_layout);
        // The last child of the root is clicked as the close control. Closing must detach the view
        // and mark the param as closed and opened.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertNull(icon.getParent());
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
        assertTrue(param.isOpened());
    }

    @Test
    public void gifBannerSizesBySubstyleAndRestoresBannerWidth() {
        FrameLayout banner = new FrameLayout(activity);
        host.addView(banner, new FrameLayout.LayoutParams(400, 60));
        SDKManager.getInstance().setLayout("banner", banner);
        // Each row is {subStyle, expected height, banner width}. Width is always six times the
        // height, and the banner is widened to at least that. For example, subStyle 7 gives 80 x
        // 480, so a 400 banner becomes 480 and returns to 400 on close. MATCH_PARENT is -1, so the
        // max picks 300 and closing restores -1.
        int[][] cases = {{0, 50, 400}, {7, 80, 400}, {8, 100, 400}, {0, 50, ViewGroup.LayoutParams.MATCH_PARENT}};
        for (int[] c : cases) {
            banner.getLayoutParams().width = c[2];
            NativeAdData data = ad(nextId++, "gdt", 1, "");
            data.setMediaView(new View(activity));
            data.getAdParam().setValue("subStyle", "" + c[0]);
            NativeGifBannerView view = new NativeGifBannerView(activity, data);
            view.showAd(container);
            assertEquals(c[1], view.getLayoutParams().height);
            assertEquals(c[1] * 6, view.getLayoutParams().width);
            assertEquals(Math.max(c[2], c[1] * 6), banner.getLayoutParams().width);
            if (c[0] != 0) {
                // Non-zero sub-styles also expect a close control 20 high.
                assertEquals(20, view.findViewById(R.id.close_view).getLayoutParams().height);
            }
            view.findViewById(R.id.close_view).performClick();
            assertEquals(c[2], banner.getLayoutParams().width);
            assertNull(view.getParent());
        }
    }

    @Test
    public void rewardCountsDownThenCloses() throws Exception {
        NativeAdData data = ad(nextId++, "gdt", 1, "/ad.png");
        ADParam param = data.getAdParam();
        // The ad is registered under "reward", and openReward is expected to start an Activity
        // whose Intent carries the param id as param_id.
        SDKManager.getInstance().addAd("reward", param, data);
        NativeDispachProxy.getInstance().openReward(activity, param);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(param.getId(), intent.getIntExtra("param_id", -1));

        NativeRewardActivity reward = Robolectric.buildActivity(NativeRewardActivity.class, intent).setup().get();
        ViewGroup media = reward.findViewById(R.id.media_container);
        idleUntil(() -> reward.findViewById(R.id.img_big) != null);
        assertEquals(3, media.getChildCount());
        assertEquals("Title" + param.getId(), ((TextView) reward.findViewById(R.id.tv_tittle)).getText());
        assertEquals("Get", ((TextView) reward.findViewById(R.id.tv_btn)).getText());
        TextView countDown = reward.findViewById(R.id.countDownView);
        assertEquals("15s", countDown.getText().toString());
        reward.onBackPressed();
        // Back presses are ignored while the countdown runs.
        assertFalse(reward.isFinishing());

        // At 14 s the close button is still hidden. At 15 s the countdown view hides, and a click
        // on close then finishes the Activity.
        idleFor(14_000);
        assertEquals(View.GONE, reward.findViewById(R.id.img_close).getVisibility());
        idleFor(1_000);
        assertEquals(View.GONE, countDown.getVisibility());
        reward.findViewById(R.id.img_close).performClick();
        assertTrue(reward.isFinishing());
        assertTrue(param.isOpened());
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
    }

    @Test
    public void rewardWithoutParamIdFinishes() {
        // Started without a param_id extra, the Activity must finish at once.
        assertTrue(Robolectric.buildActivity(NativeRewardActivity.class).setup().get().isFinishing());
    }

    @Test
    public void splashFillsTextsCountsDownAndCloses() throws Exception {
        NativeAdData data = ad(nextId++, "gdt", 1, "/ad.png");
        // Empty description and button text test the fallbacks: the title fills desc_text and the
        // button shows a default label.
        data.setDesc("");
        data.setButtonText("");
        NativeSplashView splash = new NativeSplashView(activity, data);
        splash.showAd(container);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals("Title" + data.getAdParam().getId(), ((TextView) splash.findViewById(R.id.desc_text)).getText());
        assertEquals("点击查看", ((TextView) splash.findViewById(R.id.dialog_btn)).getText());
        // The app label and version come from the test application's package info.
        assertEquals("Brilavan Game", ((TextView) splash.findViewById(R.id.app_name)).getText());
        assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.app_version)).getText());
        // Countdown trace: after 200 ms the skip text shows 4s, after 3.2 s it shows 1s and the
        // splash is still shown, and at 4.2 s the splash is gone and closed.
        idleFor(200);
        assertEquals("跳过4s", ((TextView) splash.findViewById(R.id.close_view)).getText());
        idleFor(3_000);
        assertEquals("跳过1s", ((TextView) splash.findViewById(R.id.close_view)).getText());
        assertTrue(splash.isShown());
        idleFor(1_000);
        assertNull(splash.getParent());
        assertEquals(ADParam.STATUS_CLOSED, data.getAdParam().getStatus());

        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // With no label resource, the app name must fall back to the non-localized label.
        app.labelRes = 0;
        app.nonLocalizedLabel = "Plain Label";
        NativeSplashView skipped = new NativeSplashView(activity, ad(nextId++, "gdt", 1, "/ad.png"));
        skipped.showAd(container);
        assertEquals("Plain Label", ((TextView) skipped.findViewById(R.id.app_name)).getText());
        // Clicking the skip text closes the splash before its countdown ends.
        skipped.findViewById(R.id.close_view).performClick();
        assertNull(skipped.getParent());
    }

    @Test
    public void splashImageFailureIsReported() throws Exception {
        NativeAdData data = ad(nextId++, "gdt", 1, "/missing.png");
        new NativeSplashView(activity, data).showAd(container);
        // A missing image yields a 404, which must be recorded as the open-fail code "-13".
        idleUntil(() -> data.getAdParam().getOpenFailCode() != null);
        assertEquals("-13", data.getAdParam().getOpenFailCode());

        // An ad with id -1 is expected to record no open-fail code and instead send the backend a
        // splash_track event with status LOADFAIL.
        NativeAdData unplaced = ad(-1, "gdt", 1, "/missing.png");
        unplaced.getAdParam().setValue("adAgentName", "gdt");
        new NativeSplashView(activity, unplaced).showAd(container);
        // Events reach the backend stub asynchronously, so the test waits until the LOADFAIL event
        // arrives.
        idleUntil(() -> backend.events.stream().anyMatch(e -> "LOADFAIL".equals(e.optString("status"))));
        assertNull(unplaced.getAdParam().getOpenFailCode());
        assertEquals("splash_track", backend.events.get(0).optString("event"));
    }

    NewMoreNativePlaqueView twoPlaques(String first, int ecpm1, String second, int ecpm2) {
        // The position key uses the current nextId, so every call makes a fresh position.
        // Afterwards the two ads have ids nextId-2 and nextId-1.
        String pos = "plaque" + nextId;
        for (Object[] p : new Object[][]{{first, ecpm1}, {second, ecpm2}}) {
            NativeAdData data = ad(nextId++, (String) p[0], (Integer) p[1], "");
            data.setMediaView(new View(activity));
            SDKManager.getInstance().addAd(pos, data.getAdParam(), data);
        }
        NewMoreNativePlaqueView view = new NewMoreNativePlaqueView(activity, pos);
        view.showAd(container);
        return view;
    }

    @Test
    public void twoPlaquesShowTogetherAndCloseWithBanner() {
        FrameLayout banner = new FrameLayout(activity);
        // The banner starts hidden so the test can see it reappear after the plaques close.
        banner.setVisibility(View.GONE);
        SDKManager.getInstance().setLayout("banner", banner);
        NewMoreNativePlaqueView view = twoPlaques("gdt", 10, "headline", 30);
        ADParam first = SDKManager.getInstance().getAdParam(nextId - 2);
        ADParam second = SDKManager.getInstance().getAdParam(nextId - 1);
        ViewGroup dialog = view.findViewById(R.id.dialog_layout);
        assertEquals(2, dialog.getChildCount());
        // The close control stays invisible for the first second.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.dialog_close).getVisibility());
        idleFor(1_000);
        assertEquals(View.VISIBLE, view.findViewById(R.id.dialog_close).getVisibility());
        NewNativePlaqueView firstView = (NewNativePlaqueView) dialog.getChildAt(0);
        // Walks the child layout: the plaque's first child, then that child's second child, whose
        // second child is the title.
        ViewGroup firstInfo = (ViewGroup) ((ViewGroup) firstView.getChildAt(0)).getChildAt(1);
        TextView title = (TextView) firstInfo.getChildAt(1);
        TextView button = (TextView) firstView.getButtonView();
        // Positive widths show the texts were measured and laid out, not merely set.
        assertTrue(title.getWidth() > 0 && button.getWidth() > 0);
        assertEquals("Title" + first.getId(), title.getText().toString());
        assertEquals("Get", button.getText().toString());
        assertEquals(100, firstView.getMediaLayout().getLayoutParams().height);

        // A single close closes both ads and, 500 ms later, shows the banner again.
        view.findViewById(R.id.dialog_close).performClick();
        assertNull(view.getParent());
        assertEquals(ADParam.STATUS_CLOSED, first.getStatus());
        assertEquals(ADParam.STATUS_CLOSED, second.getStatus());
        assertTrue(first.isOpened() && second.isOpened());
        idleFor(500);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void plaqueTapGoesToHigherEcpmOfKnownPlatforms() {
        // Each row is {platform 1, eCPM 1, platform 2, eCPM 2, index expected to get the click}.
        // The higher eCPM wins and a tie goes to the first ad. An unrecognised platform loses even
        // with a higher eCPM, and when neither platform is recognised no ad is clicked (-1).
        Object[][] cases = {{"gdt", 10, "kuaishou", 30, 1}, {"gdt", 30, "headline", 30, 0},
                {"other", 50, "gdt", 10, 1}, {"other", 50, "unknown", 10, -1}};
        for (Object[] c : cases) {
            NewMoreNativePlaqueView view = twoPlaques((String) c[0], (Integer) c[1], (String) c[2], (Integer) c[3]);
            view.findViewById(R.id.li_layout).performClick();
            int expected = (Integer) c[4];
            for (int i = 0; i < 2; i++) {
                // Exactly the expected ad has one click, and the other has none.
                assertEquals(i == expected ? 1 : 0, SDKManager.getInstance().getAdParam(nextId - 2 + i).getClickCount());
            }
        }
    }

    @Test
    public void closingBothChildrenClosesDialog() {
        NewMoreNativePlaqueView view = twoPlaques("gdt", 10, "headline", 30);
        ViewGroup dialog = view.findViewById(R.id.dialog_layout);
        NewNativePlaqueView first = (NewNativePlaqueView) dialog.getChildAt(0);
        NewNativePlaqueView second = (NewNativePlaqueView) dialog.getChildAt(1);
        // Closing one child keeps the dialog and hides its close control. Closing the last child
        // removes the dialog.
        first.closeAd();
        assertNotNull(view.getParent());
        assertEquals(View.GONE, view.findViewById(R.id.dialog_close).getVisibility());
        second.closeAd();
        assertNull(view.getParent());
    }
}
