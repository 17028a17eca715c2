/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

import java.util.ArrayList;

public class Cart {

    private final Tracker tracker;
    private final ArrayList<Product> products = new ArrayList<>();

    Cart(Tracker tracker) {
        this.tracker = tracker;
    }

    ArrayList<Product> getProductsList() {
        return products;
    }

    Tracker getTracker() {
        return tracker;
    }

    /** This cart's products; their views are sent through the cart's tracker. */
    public Products Products() {
        Products helper = new Products(this);
        helper.tracker = tracker;
        return helper;
    }
}
