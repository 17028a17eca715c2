/*
 * Checks how product helpers taken from the tracker's screens and from its cart change the
 * tracker's ordered business objects, the cart's own product list, and the product hit that
 * sendViews logs. Before each test, setUp builds a tracker configured for secure hits to site 7.
 * Two helpers then read back the product ids held by the tracker and the most recent logged hit.
 */
package com.atinternet.tracker;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    private Tracker tracker;

    @Before
    public void setUp() {
        tracker = new Tracker(RuntimeEnvironment.getApplication());
        HashMap<String, Object> config = new HashMap<>();
        config.put("log", "logc407");
        config.put("logSSL", "logs1407");
        config.put("domain", "xiti.com");
        config.put("pixelPath", "/hit.xiti");
        config.put("site", 7);
        config.put("secure", true);
        // setConfig merges these keys into the tracker's config. Because secure is true, the
        // Dispatcher builds each hit from https, logSSL, domain, pixelPath and site.
        tracker.setConfig(config, false, null);
    }

    /**
     * Ids come out in insertion order because the tracker keeps its business objects in a
     * LinkedHashMap. The cast holds because these tests only ever put products there.
     */
    private List<String> trackerProductIds() {
        List<String> ids = new ArrayList<>();
        for (BusinessObject object : tracker.getBusinessObjects().values()) {
            ids.add(((Product) object).getProductId());
        }
        return ids;
    }

    /**
     * The Dispatcher logs every hit under the ATINTERNET tag, so the last entry is the newest hit.
     * This throws if nothing has been logged yet.
     */
    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("ATINTERNET");
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void trackerProductsAddRemoveAndSendViews() {
        Products products = tracker.Screens().Products();
        products.add(new Product(tracker).setProductId("a"));
        products.add("b", "hotel", "cuisine", "chef", "cdi", "paris", "senior");
        products.add("a");
        // remove drops only the first product with that id, and an unknown id is ignored. So from
        // a, b, a the tracker keeps b and then the second a.
        products.remove("a");
        products.remove("missing");
        assertEquals(List.of("b", "a"), trackerProductIds());

        products.sendViews();
        // Each product is written as its categories and then its id, joined by "::", and the
        // products of one hit are joined by "|". Here that gives b with six categories, then a
        // with none.
        assertEquals("https://logs1407.xiti.com/hit.xiti?s=7&pdtl=hotel::cuisine::chef::cdi::paris::senior::b|a", lastHit());

        products.removeAll();
        assertEquals(List.of(), trackerProductIds());
    }

    @Test
    public void cartProductsStayInTheCart() {
        Products products = tracker.Cart().Products();
        products.add("a", "hotel");
        products.add(new Product(tracker).setProductId("b"));
        products.add("a", "salle");
        products.remove("a");
        products.remove("missing");
        // getProductsList returns the cart's live list, so the size check after removeAll sees the
        // removal.
        List<Product> cart = tracker.Cart().getProductsList();
        assertEquals(2, cart.size());
        assertEquals("b", cart.get(0).getProductId());
        // Products added to the cart never enter the tracker's business objects.
        assertEquals(List.of(), trackerProductIds());

        tracker.Screens().Products().add("c");
        // The test expects sendViews on the cart's helper to log only the tracker's product c, not
        // the cart's products.
        products.sendViews();
        assertEquals("https://logs1407.xiti.com/hit.xiti?s=7&pdtl=c", lastHit());

        products.removeAll();
        assertEquals(0, cart.size());
        // removeAll on the cart's helper empties the cart and leaves the tracker's product alone.
        assertEquals(List.of("c"), trackerProductIds());
    }
}
