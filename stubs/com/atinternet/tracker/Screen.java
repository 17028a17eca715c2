/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

import java.util.Map;

public class Screen extends BusinessObject {

    private final String name;

    Screen(Tracker tracker, String name) {
        super(tracker);
        this.name = name;
    }

    public void sendView() {
        tracker.getDispatcher().dispatch(this);
    }

    @Override
    void addParameters(Map<String, String> parameters) {
        parameters.put("p", name);
    }
}
