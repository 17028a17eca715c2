/*
 * Stand-in for the AT Internet tracker library, which no registry here serves (see README):
 * only what the app and Products.java call. No collection server is rebuilt; hits are logged.
 */
package com.atinternet.tracker;

import java.util.Map;

public class Product extends BusinessObject {

    private String productId;
    private final String[] categories = new String[6];

    Product(Tracker tracker) {
        super(tracker);
    }

    public String getProductId() {
        return productId;
    }

    public Product setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Product setCategory1(String category) {
        return setCategory(0, category);
    }

    public Product setCategory2(String category) {
        return setCategory(1, category);
    }

    public Product setCategory3(String category) {
        return setCategory(2, category);
    }

    public Product setCategory4(String category) {
        return setCategory(3, category);
    }

    public Product setCategory5(String category) {
        return setCategory(4, category);
    }

    public Product setCategory6(String category) {
        return setCategory(5, category);
    }

    private Product setCategory(int index, String category) {
        categories[index] = category;
        return this;
    }

    /** Each product is "category1::...::productId"; the products of one hit are joined by "|". */
    @Override
    void addParameters(Map<String, String> parameters) {
        StringBuilder product = new StringBuilder();
        for (String category : categories) {
            if (category != null) {
                product.append(category).append("::");
            }
        }
        product.append(productId);
        parameters.merge("pdtl", product.toString(), (first, next) -> first + "|" + next);
    }
}
