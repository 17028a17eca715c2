/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

public class Helper {

    Tracker tracker;

    Helper() {
    }

    Helper(Tracker tracker) {
        this.tracker = tracker;
    }
}
