package com.atinternet.tracker;

import java.util.ArrayList;

/**
 * Products facade
 * <p>
 * This class is not meant to be instantiated directly.
 * You must use the builder present in {@link Screens}, {@link Cart}, {@link Order}
 * to access this helper.
 */
public class Products extends Helper {

    /**
     * Null means this helper works on the tracker's business-object map, keyed by getId().
     * Non-null means it works on the cart's ordered products list.
     */
    private Cart cart;

    Products(Tracker tracker) {
        super(tracker);
        this.cart = null;
    }

    /**
     * No tracker is passed here, so add(String) takes the tracker from the cart instead.
     */
    Products(Cart cart) {
        this.cart = cart;
    }

    /**
     * Add a new product to the products list
     * <p>
     * Products depending of a cart, Order, or Screens object are located in you products list
     * of this cart or Order object.
     * Else, products are directly associated to your tracker configuration.
     * <p>
     * You must at least define the product identifier with {@link Product#setProductId(String)}
     *
     * @param product product object
     * @return product object
     */
    public Product add(Product product) {
        if (cart != null) {
            cart.getProductsList().add(product);
        } else {
            // In tracker mode, adding an object whose getId() is already a key replaces that
            // entry. In cart mode the list accepts duplicates.
            tracker.getBusinessObjects().put(product.getId(), product);
        }
        return product;
    }

    /**
     * Add a new product to the products list
     * The corresponding product object will be added at the end of the products
     * list.
     *
     * @param productId product identifier
     * @return product object
     */
    public Product add(String productId) {
        // The new product is bound to the cart's tracker when a cart is present, so both storage
        // modes build it the same way.
        Product product = new Product(cart != null ? cart.getTracker() : tracker).setProductId(productId);
        if (cart != null) {
            cart.getProductsList().add(product);
        } else {
            tracker.getBusinessObjects().put(product.getId(), product);
        }
        return product;
    }

    /**
     * Add a new product to the products list
     * The corresponding product object will be added at the end of the products
     * list.
     *
     * @param productId product identifier
     * @param category1 product primary category
     * @return product object
     */
    public Product add(String productId, String category1) {
        // Each overload delegates to the one with one fewer category. The product is added exactly
        // once, then its categories are set in ascending order.
        return this.add(productId).setCategory1(category1);
    }

    /**
     * Add a new product to the products list
     * The corresponding product object will be added at the end of the products
     * list.
     *
     * @param productId product identifier
     * @param category1 product primary category
     * @param category2 product secondary category
     * @return product object
     */
    public Product add(String productId, String category1, String category2) {
        return this.add(productId, category1).setCategory2(category2);
    }

    /**
     * Add a new product to the products list
     * The corresponding product object will be added at the end of the products
     * list.
     *
     * @param productId product identifier
     * @param category1 product primary category
     * @param category2 product secondary category
     * @param category3 product indicative category
     * @return product object
     */
    public Product add(String productId, String category1, String category2, String category3) {
        return this.add(productId, category1, category2).setCategory3(category3);
    }

    /**
     * Add a new product to the products list
     * The corresponding product object will be added at the end of the products
     * list.
     *
     * @param productId product identifier
     * @param category1 product primary category
     * @param category2 product secondary category
     * @param category3 product indicative category
     * @param category4 product indicative category
     * @return product object
     */
    public Product add(String productId, String category1, String category2, String category3, String category4) {
        return this.add(productId, category1, category2, category3).setCategory4(category4);
    }

    /**
     * Add a new product to the products list
     * The corresponding product object will be added at the end of the products
     * list.
     *
     * @param productId product identifier
     * @param category1 product primary category
     * @param category2 product secondary category
     * @param category3 product indicative category
     * @param category4 product indicative category
     * @param category5 product indicative category
     * @return product object
     */
    public Product add(String productId, String category1, String category2, String category3, String category4, String category5) {
        return this.add(productId, category1, category2, category3, category4).setCategory5(category5);
    }

    /**
     * Add a new product to the products list
     * The corresponding product object will be added at the end of the products
     * list.
     *
     * @param productId product identifier
     * @param category1 product primary category
     * @param category2 product secondary category
     * @param category3 product indicative category
     * @param category4 product indicative category
     * @param category5 product indicative category
     * @param category6 product indicative category
     * @return product object
     */
    public Product add(String productId, String category1, String category2, String category3, String category4, String category5, String category6) {
        return this.add(productId, category1, category2, category3, category4, category5).setCategory6(category6);
    }

    /**
     * Remove a product to the products list, if you have multiple products with the same
     * identifier the first product met is removed.
     *
     * @param productId product identifier
     */
    public void remove(String productId) {
        if (cart != null) {
            ArrayList<Product> products = cart.getProductsList();
            int i;
            // A linear search that finds only the first match. When nothing matches, i ends equal
            // to the list size and the guard below skips the removal. Every listed product needs a
            // non-null product id, or the equals call throws.
            for (i = 0; i < products.size(); i++) {
                if (products.get(i).getProductId().equals(productId)) {
                    break;
                }
            }
            if (i < products.size() && i > -1) {
                cart.getProductsList().remove(i);
            }
        } else {
            // Iterate over a copy so the tracker's map can be modified
            ArrayList<BusinessObject> businessObjects = new ArrayList<>(tracker.getBusinessObjects().values());
            // In tracker mode "first" means first in the map's value iteration order. The entry is
            // removed by its business-object id, not by the product id.
            for (BusinessObject businessObject : businessObjects) {
                if (businessObject instanceof Product && ((Product) businessObject).getProductId().equals(productId)) {
                    tracker.getBusinessObjects().remove(businessObject.getId());
                    break;
                }
            }
        }
    }

    /**
     * Remove all products from the products list
     */
    public void removeAll() {
        if (cart != null) {
            // In cart mode every product in the list is dropped at once.
            cart.getProductsList().clear();
        } else {
            // Iterate over a copy so the tracker's map can be modified
            for (BusinessObject businessObject : new ArrayList<>(tracker.getBusinessObjects().values())) {
                // Only Product entries are removed; other business objects in the tracker map
                // stay.
                if (businessObject instanceof Product) {
                    tracker.getBusinessObjects().remove(businessObject.getId());
                }
            }
        }
    }

    /**
     * Collects every Product held by the tracker and hands them to the dispatcher in a single
     * call. Other business objects are skipped. The products are not removed, and an empty set is
     * still dispatched as an empty array.
     */
    public void sendViews() {
        ArrayList<BusinessObject> products = new ArrayList<>();
        for (String keys : tracker.getBusinessObjects().keySet()) {
            BusinessObject object = tracker.getBusinessObjects().get(keys);
            if (object instanceof Product) {
                products.add(object);
            }
        }
        tracker.getDispatcher().dispatch(products.toArray(new BusinessObject[products.size()]));
    }
}
