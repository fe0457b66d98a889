/*
 * Base of TrackEvent and ClaimEvent: a subclass runs its request and calls succeeded or failed,
 * which run the optional actions set through the chaining setters. Afterwards, adWatched or end
 * reports the result with the event id and the ad source. Each outcome goes to the
 * OnEventCompleteListener if one is set; otherwise only failures reach PerkManager.notifyApp. The
 * self-typed T lets the setters return the subclass, so a chain can end in claim or start.
 */
package com.jalsafen.perksdk.sdkevents;

import android.content.Context;

import com.jalsafen.perksdk.PerkManager;
import com.jalsafen.perksdk.sdkapi.v1.ads.Ad;
import com.jalsafen.perksdk.sdkapi.v1.common.Request;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;
import com.jalsafen.perksdk.sdkapi.v1.end.End;

/**
 * An event of the rewards SDK: its request runs the success or failure action, and what it
 * earns is reported to the server after an ad (the Ad API) or without one (the End API).
 */
public abstract class PerkSDKEvent<T extends PerkSDKEvent<T>> {

    /**
     * Each report has three outcomes: success, not modified (the failure text equals
     * Request.NOT_MODIFIED) and any other failure.
     */
    public interface OnEventCompleteListener {
        void onEndAPISuccess(End end);

        void onEndAPINotModified();

        void onEndAPIFailure(String message);

        void onAdAPINotModified();

        void onAdAPIFailure(String message);

        void onAdAPISuccess(Ad ad);
    }

    protected final Context context;
    private final String id;
    /**
     * Sent with every report; it stays empty unless setAdSource is called before adWatched or end.
     */
    private String adSource = "";
    private OnEventCompleteListener listener;
    private Runnable successAction;
    private Runnable failureAction;

    PerkSDKEvent(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    /**
     * The cast is unchecked but holds while each subclass passes itself as T, as TrackEvent and
     * ClaimEvent do.
     */
    @SuppressWarnings("unchecked")
    public T setSuccessAction(Runnable action) {
        successAction = action;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setFailureAction(Runnable action) {
        failureAction = action;
        return (T) this;
    }

    public void setOnEventCompleteListener(OnEventCompleteListener listener) {
        this.listener = listener;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getId() {
        return id;
    }

    void succeeded() {
        if (successAction != null) {
            successAction.run();
        }
    }

    /**
     * The app is told of every failure before the failure action runs, whether or not an action is
     * set.
     */
    void failed(String error) {
        PerkManager.notifyApp(error);
        if (failureAction != null) {
            failureAction.run();
        }
    }

    /** Reports the ad or survey watched for this event. */
    public void adWatched() {
        Ad.end(context, id, adSource, new RequestListener<Ad>() {
            @Override
            public void success(Ad ad) {
                // The ad's points are stored before the listener runs, so code the listener
                // reaches already sees them.
                PerkManager.setCurrentAdPoints(ad.data.points);
                if (listener != null) {
                    listener.onAdAPISuccess(ad);
                }
            }

            @Override
            public void failure(String error) {
                // Without a listener, every failure, not modified included, goes to the app as
                // plain text.
                if (listener == null) {
                    PerkManager.notifyApp(error);
                } else if (Request.NOT_MODIFIED.equals(error)) {
                    listener.onAdAPINotModified();
                } else {
                    listener.onAdAPIFailure(error);
                }
            }
        });
    }

    /** Ends the event without an ad. */
    public void end() {
        End.end(context, id, adSource, new RequestListener<End>() {
            @Override
            public void success(End end) {
                PerkManager.sendNotification(PerkManager.PERK_MANAGER_SDK_POINTS_AWARDED_WITHOUT_AD);
                if (listener != null) {
                    listener.onEndAPISuccess(end);
                }
            }

            @Override
            public void failure(String error) {
                if (listener == null) {
                    PerkManager.notifyApp(error);
                } else if (Request.NOT_MODIFIED.equals(error)) {
                    listener.onEndAPINotModified();
                } else {
                    listener.onEndAPIFailure(error);
                }
            }
        });
    }
}
