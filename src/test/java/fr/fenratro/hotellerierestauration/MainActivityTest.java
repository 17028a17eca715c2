/*
 * Exercises MainActivity's WebView shell under Robolectric. It checks which address loads at
 * launch and with which app headers, how toolbar actions and the navigation button become site
 * JavaScript calls, how the WebViewClient routes phone, external and site links, and what page
 * events, page meta tags and the back key do. Each test builds the activity through start and then
 * reads what the WebView was asked to load through its shadow. Meta tags are injected by calling
 * the HTMLOUT interface directly, which sets app mode (mode_app header_app_ok) and sign-in
 * (codeauth) without a real page.
 */
package fr.fenratro.hotellerierestauration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This page loads at launch when no usable link is given, and it is also the fallback for
     * off-site or non-https links.
     */
    static final String HOME = "https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm";

    private MainActivity activity;
    private WebView webView;

    @BeforeClass
    public static void startWebService() {
        // Reading SERVER starts the local web service once and sets the endpoint property before
        // the activity reaches the app's service code.
        TestWebService.SERVER.url();
    }

    /**
     * Each call builds a new activity from an ACTION_MAIN intent, carrying the optional link
     * extra, and replaces the activity and webView fields.
     */
    private ShadowWebView start(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) intent.putExtra("link", link);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main thread during setup, so the checks see its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.findViewById(R.id.webview);
        return shadowOf(webView);
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Wraps the given meta tags in a minimal page and hands it to HTMLOUT, the same interface that
     * finished pages report their HTML to.
     */
    private void processHtml(String metas) {
        ((MainActivity.LoadListener) shadowOf(webView).getJavascriptInterface("HTMLOUT"))
                .processHTML("<html><head>" + metas + "</head><body></body></html>");
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Robolectric records which resource a drawable came from, so icons can be compared by
     * resource id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The toolbar's navigation button is an ImageButton child, and every such child gets clicked.
     */
    private void clickNavigation() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
    }

    @Test
    public void launchLoadsHomeWithHeadersOrAppLinkOnly() {
        ShadowWebView shadow = start(null);
        assertEquals(HOME, shadow.getLastLoadedUrl());
        // The launch load must carry the app's headers: version 3.0.2, OS Android and the app
        // name.
        assertEquals("3.0.2", shadow.getLastAdditionalHttpHeaders().get("X_APP_VERSION"));
        assertEquals("Android", shadow.getLastAdditionalHttpHeaders().get("X_APP_OS"));
        assertEquals(activity.getString(R.string.app_name), shadow.getLastAdditionalHttpHeaders().get("X_APP_NAME"));
        // Only the hh:mm:ss shape of X_APP_TIME is checked, for example 09:05:33.
        assertTrue(shadow.getLastAdditionalHttpHeaders().get("X_APP_TIME").matches("\\d\\d:\\d\\d:\\d\\d"));
        // For the token, language and OS version headers, only their presence is checked.
        assertTrue(shadow.getLastAdditionalHttpHeaders().keySet().containsAll(java.util.Arrays.asList(
                "X_APP_TOKEN", "X_APP_LANG", "X_APP_OS_VERSION")));

        // A link is loaded only when it is https on the site's host. Another host or plain http
        // both fall back to HOME.
        assertEquals("https://m.jobportal.example/m/offre/1.htm", start("https://m.jobportal.example/m/offre/1.htm").getLastLoadedUrl());
        assertEquals(HOME, start("https://other.example/m/offre/1.htm").getLastLoadedUrl());
        assertEquals(HOME, start("http://m.jobportal.example/m/offre/1.htm").getLastLoadedUrl());
    }

    @Test
    public void toolbarActionsCallTheSiteScripts() {
        start(null);
        // The search action returns true, meaning it was handled, and runs the site's show_search
        // script.
        assertTrue(activity.onOptionsItemSelected(menu().findItem(R.id.action_search)));
        assertEquals("javascript:show_search()", lastUrl());
        activity.onOptionsItemSelected(menu().findItem(R.id.action_connexion));
        // The argument is true before any page has reported a codeauth.
        assertEquals("javascript:show_menu_cpt(true)", lastUrl());

        processHtml("<meta name=\"codeauth\" content=\"abc\"><meta name=\"mode_app\" content=\"header_app_ok\">");
        activity.onOptionsItemSelected(menu().findItem(R.id.action_connexion));
        // After a page reports codeauth abc in app mode, the same action passes false.
        assertEquals("javascript:show_menu_cpt(false)", lastUrl());
    }

    @Test
    public void navigationShowsMenuInAppModeElseGoesBackOrHome() {
        ShadowWebView shadow = start(null);
        processHtml("<meta name=\"mode_app\" content=\"header_app_ok\">");
        clickNavigation();
        // In app mode the navigation button opens the site's menu script.
        assertEquals("javascript:show_menu()", lastUrl());

        // An empty head leaves app mode. From there, navigation goes back when the WebView can,
        // and otherwise loads HOME.
        processHtml("");
        webView.loadUrl("https://m.jobportal.example/m/offre/1.htm");
        clickNavigation();
        assertEquals(HOME, lastUrl());
        shadow.setCanGoBack(true);
        clickNavigation();
        // With history available, one click calls goBack exactly once.
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void linksGoToDialerOutsideHomeOrWebView() {
        start(null);
        // A tel: address is handled by the client, which returns true and starts a dial intent
        // carrying that number.
        assertTrue(client().shouldOverrideUrlLoading(webView, "tel:0102030405"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0102030405", dial.getDataString());

        // An address with app_out=1 is opened outside the app through an ACTION_VIEW intent.
        client().shouldOverrideUrlLoading(webView, "https://partner.example/page?app_out=1");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The closing address of this Facebook dialog sends the WebView back to HOME.
        client().shouldOverrideUrlLoading(webView, "https://www.facebook.com/dialog/return/close?#_=_");
        assertEquals(HOME, lastUrl());

        // A site address loads inside the WebView, again with the app headers.
        client().shouldOverrideUrlLoading(webView, "https://m.jobportal.example/m/offre/2.htm");
        assertEquals("https://m.jobportal.example/m/offre/2.htm", lastUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("X_APP_TIME"));
        // getNextStartedActivity takes one intent per call, so null here means the site link
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageEventsShowProgressTrackAndFallBackOffline() {
        ShadowWebView shadow = start(null);
        View loading = activity.findViewById(R.id.loadingPanel);
        client().onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Clearing the log makes the first ATINTERNET entry the hit from this page load.
        ShadowLog.clear();
        client().onPageFinished(webView, "https://m.jobportal.example/m/offre/3.htm");
        assertEquals(View.GONE, loading.getVisibility());
        // The expected hit shows plain http on logc407 with site 0. Its p parameter is the
        // finished address, which is where Screen puts its name.
        assertEquals("http://logc407.xiti.com/hit.xiti?s=0&p=https://m.jobportal.example/m/offre/3.htm",
                ShadowLog.getLogsForTag("ATINTERNET").get(0).msg);
        // Once a page finishes, its HTML is handed to HTMLOUT through a javascript: load.
        assertTrue(lastUrl().startsWith("javascript:window.HTMLOUT.processHTML("));

        client().onReceivedError(webView, -2, "offline", "https://m.jobportal.example/m/offre/3.htm");
        // A load error shows the offline asset page, with the failing address passed in param.
        assertEquals("file:///android_asset/horsconnection.htm?param=https://m.jobportal.example/m/offre/3.htm", lastUrl());
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        // After the offline page, the test expects this back press to bring goBack to two calls in
        // total.
        assertEquals(2, shadow.getGoBackInvocations());
        client().onPageFinished(webView, HOME);
        // The next finished load then reloads the page once.
        assertEquals(1, shadow.getReloadInvocations());

        client().onReceivedError(webView, -2, "offline", HOME);
        // An error on HOME itself shows the menu asset page instead of the offline page.
        assertEquals("file:///android_asset/menu.htm", lastUrl());
    }

    @Test
    public void pageMetaSetAccountIconAndHideItemsOutsideAppMode() {
        start(null);
        processHtml("<meta name=\"codeauth\" content=\"abc\"><meta name=\"mode_app\" content=\"header_app_ok\">");
        // A non-empty codeauth in app mode shows the signed-in icon and titles the search item
        // Recherche.
        assertEquals(R.drawable.drawable_user_connecte, resId(menu().findItem(R.id.action_connexion).getIcon()));
        assertEquals("Recherche", menu().findItem(R.id.action_search).getTitle());

        processHtml("<meta name=\"codeauth\" content=\"\"><meta name=\"mode_app\" content=\"header_app_ok\">");
        // An empty codeauth gives the plain user icon.
        assertEquals(R.drawable.drawable_user, resId(menu().findItem(R.id.action_connexion).getIcon()));
        client().shouldOverrideUrlLoading(webView, "https://other.example/login");
        processHtml("<meta name=\"codeauth\" content=\"abc\"><meta name=\"mode_app\" content=\"header_app_ok\">");
        // Once the client has handled an off-site address, a later codeauth abc still leaves the
        // plain icon.
        assertEquals(R.drawable.drawable_user, resId(menu().findItem(R.id.action_connexion).getIcon()));

        processHtml("");
        // Outside app mode the search title and the account icon are cleared, and navigation shows
        // a left arrow.
        assertNull(menu().findItem(R.id.action_search).getTitle());
        assertNull(menu().findItem(R.id.action_connexion).getIcon());
        assertEquals(R.drawable.drawable_left_arrow, resId(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon()));
    }

    @Test
    public void backGoesBackElseAsksBeforeQuitting() {
        ShadowWebView shadow = start(null);
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        // With history available, back calls goBack instead of asking.
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.setCanGoBack(false);
        activity.onBackPressed();
        // With no history, back opens a confirmation dialog instead of finishing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's click handling. Cancelling must keep the activity open, while
        // confirming a second dialog must finish it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
