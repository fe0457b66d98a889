/*
 * Tracks one event through Event.get; on success it keeps the answer's video and survey waterfalls
 * and then runs the success action, which can read them through the getters.
 */
package com.jalsafen.perksdk.sdkevents;

import android.content.Context;

import com.jalsafen.perksdk.sdkapi.v1.common.Provider;
import com.jalsafen.perksdk.sdkapi.v1.common.RequestListener;
import com.jalsafen.perksdk.sdkapi.v1.events.Event;

import java.util.ArrayList;

/**
 * Tracks an event, which gives the video and survey waterfalls its ads are shown from.
 */
public class TrackEvent extends PerkSDKEvent<TrackEvent> {
    /**
     * Defaults to one ad; the countdown flag is kept as a string whose default is "true", and any
     * other text is stored as given.
     */
    private int maxAds = 1;
    private String showCountDown = "true";
    private ArrayList<Provider> videoWaterfall = new ArrayList<Provider>();
    private ArrayList<Provider> surveyWaterfall = new ArrayList<Provider>();

    TrackEvent(Context context, String id) {
        super(context, id);
    }

    public void setMaxAds(int maxAds) { this.maxAds = maxAds; }

    public int getMaxAds() { return maxAds; }

    public void setShowCountDown(String showCountDown) { this.showCountDown = showCountDown; }

    public String getShowCountDown() { return showCountDown; }

    public ArrayList<Provider> getVideoWaterfall() { return videoWaterfall; }

    public ArrayList<Provider> getSurveyWaterfall() { return surveyWaterfall; }

    public void start() {
        Event.get(context, getId(), new RequestListener<Event>() {
            @Override
            public void success(Event model) {
                // Both lists are the answer's own; until a track succeeds, the getters return the
                // empty lists set at construction.
                videoWaterfall = model.data.waterfalls.video;
                surveyWaterfall = model.data.waterfalls.survey;
                succeeded();
            }

            @Override
            public void failure(String error) {
                failed(error);
            }
        });
    }
}
