/* Stand-in for the Pollfish SDK (not the real SDK): only the members this project calls. */
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}
