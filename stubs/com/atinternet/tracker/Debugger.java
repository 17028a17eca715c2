/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

public class Debugger {

    /** The library's debug overlay is not part of this stand-in, so there is nothing to remove. */
    public static void remove() {
    }
}
