/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Tracker {

    private final HashMap<String, Object> config = new HashMap<>();
    /** Kept in the order added, so the first product met is the first added. */
    private final LinkedHashMap<String, BusinessObject> businessObjects = new LinkedHashMap<>();
    private final Dispatcher dispatcher = new Dispatcher(this);
    private Cart cart;

    public Tracker(Context context) {
    }

    /** Takes the given keys over the current ones, then calls back. */
    public void setConfig(HashMap<String, Object> config, boolean override, SetConfigCallback callback) {
        this.config.putAll(config);
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    HashMap<String, Object> getConfig() {
        return config;
    }

    LinkedHashMap<String, BusinessObject> getBusinessObjects() {
        return businessObjects;
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Cart Cart() {
        if (cart == null) {
            cart = new Cart(this);
        }
        return cart;
    }
}
