/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

public class Screens extends Helper {

    Screens(Tracker tracker) {
        super(tracker);
    }

    public Screen add(String name) {
        return new Screen(tracker, name);
    }

    /** The tracker's own products. */
    public Products Products() {
        return new Products(tracker);
    }
}
