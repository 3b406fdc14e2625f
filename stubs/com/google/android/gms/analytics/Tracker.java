// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics). Plain: each hit it is sent, with the
// screen name set at the time, goes to the Android log and nowhere else.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String screenName;

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.v("Tracker", "hit " + hit);
    }
}
