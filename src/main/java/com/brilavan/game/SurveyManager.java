/*
 * Lazily created singleton that relays survey results to a single registered callback. Setting a
 * new callback replaces the old one. The callback must be set before surveyAdClickExposure runs,
 * because that method calls it directly.
 */
package com.brilavan.game;

public class SurveyManager {
    private static SurveyManager instance;
    private surveyResponseCallback responseCallback = null;

    private SurveyManager() {
    }

    public static SurveyManager getInstance() {
        if (instance == null) {
            instance = new SurveyManager();
        }
        return instance;
    }

    public void setSurveyResponseCallback(surveyResponseCallback callback) {
        this.responseCallback = callback;
    }

    public void surveyAdClickExposure(boolean surveyCompleted) {
        this.responseCallback.onResponse(surveyCompleted);
    }

    public interface surveyResponseCallback {
        void onResponse(boolean completed);
    }
}
