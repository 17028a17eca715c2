/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Dispatcher {

    private final Tracker tracker;

    Dispatcher(Tracker tracker) {
        this.tracker = tracker;
    }

    /** Builds one hit from the tracker's config and the given objects, and logs it. */
    public void dispatch(BusinessObject... objects) {
        HashMap<String, Object> config = tracker.getConfig();
        boolean secure = Boolean.TRUE.equals(config.get("secure"));
        StringBuilder hit = new StringBuilder(secure ? "https://" : "http://")
                .append(config.get(secure ? "logSSL" : "log")).append('.').append(config.get("domain"))
                .append(config.get("pixelPath")).append("?s=").append(config.get("site"));
        Map<String, String> parameters = new LinkedHashMap<>();
        for (BusinessObject object : objects) {
            object.addParameters(parameters);
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            hit.append('&').append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        Log.d("ATINTERNET", hit.toString());
    }
}
