/*
 * Robolectric tests of SurveyActivity: it loads the url extra into its WebView, learns from the
 * page script through the java_obj interface whether the survey was submitted, and on pause
 * reports that answer to the callback set on SurveyManager, which setUp collects into answers.
 * Without a url extra it shows a toast and finishes.
 */
package com.brilavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brilavan.integrate.game.manager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() {
        SurveyManager.getInstance().setSurveyResponseCallback(answers::add);
    }

    ActivityController<SurveyActivity> open(String url) {
        Intent intent = new Intent().putExtra("url", url);
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup();
    }

    @Test
    public void submittedSurveyAnswersTrue() throws Exception {
        ActivityController<SurveyActivity> controller = open("http://127.0.0.1/survey");
        WebView webView = controller.get().findViewById(R.id.game_webview_survey);
        assertEquals("http://127.0.0.1/survey", shadowOf(webView).getLastLoadedUrl());
        // the page's script reports through the java_obj object
        Object pageObject = shadowOf(webView).getJavascriptInterface("java_obj");
        // The interface object is only typed as Object here, so showDescription is called by
        // reflection, as the page script would call it with the string true.
        pageObject.getClass().getMethod("showDescription", String.class).invoke(pageObject, "true");
        controller.pause();
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void leavingUnfinishedAnswersFalse() {
        // Pausing without any report from the page must give false.
        open("http://127.0.0.1/survey").pause();
        assertEquals(Arrays.asList(false), answers);
    }

    @Test
    public void noAddressToastsAndFinishes() {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        assertEquals("the URL doesn't exist ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
