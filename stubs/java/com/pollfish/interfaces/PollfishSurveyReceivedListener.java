/* Stand-in for the Pollfish SDK (not the real SDK): only the members this project calls. */
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}
