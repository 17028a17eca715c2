/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

import java.util.Map;
import java.util.UUID;

public abstract class BusinessObject {

    final Tracker tracker;
    private final String id = UUID.randomUUID().toString();

    BusinessObject(Tracker tracker) {
        this.tracker = tracker;
    }

    public String getId() {
        return id;
    }

    /** Puts what this object carries into a hit's parameters. */
    abstract void addParameters(Map<String, String> parameters);
}
