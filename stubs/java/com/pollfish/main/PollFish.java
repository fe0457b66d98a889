/* Stand-in for the Pollfish SDK (not the real SDK): only the members this project calls. */
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

/**
 * customInit() shows no UI: it answers through the listeners, each callback posted separately to
 * the main looper. By default a survey is received, opened, completed and closed, in that order
 * (a standard survey, price 0). With surveyAvailable false only onPollfishSurveyNotAvailable is
 * called; otherwise with userEligible false only onUserNotEligible. Null listeners are skipped.
 */
public class PollFish {
    /** Whether customInit finds a survey; a test may set it. */
    public static boolean surveyAvailable = true;
    /** Whether the user qualifies for the survey found; a test may set it. */
    public static boolean userEligible = true;

    public static void customInit(Activity activity, String apiKey, Position position, int padding,
            final PollfishSurveyReceivedListener receivedListener,
            final PollfishSurveyNotAvailableListener notAvailableListener,
            final PollfishSurveyCompletedListener completedListener,
            final PollfishOpenedListener openedListener,
            final PollfishClosedListener closedListener,
            final PollfishUserNotEligibleListener notEligibleListener,
            Object unused, String requestUUID) {
        if (!surveyAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (notAvailableListener != null) {
                        notAvailableListener.onPollfishSurveyNotAvailable();
                    }
                }
            });
            return;
        }
        if (!userEligible) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (notEligibleListener != null) {
                        notEligibleListener.onUserNotEligible();
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (receivedListener != null) {
                    receivedListener.onPollfishSurveyReceived(false, 0);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (openedListener != null) {
                    openedListener.onPollfishOpened();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (completedListener != null) {
                    completedListener.onPollfishSurveyCompleted(false, 0);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (closedListener != null) {
                    closedListener.onPollfishClosed();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
