/*
 * Shows the job site in an AdvancedWebView and syncs the native toolbar and a device record with
 * what each page declares. onCreate configures the analytics tracker, sets the layout, reads an
 * optional "link" extra, then builds the toolbar and the web view. Every navigation goes through
 * the custom WebViewClient, which refreshes the token and time headers and sends tel: and
 * out-of-app links to other apps. When a page finishes, it is recorded as a tracker screen and its
 * markup is passed back through the HTMLOUT bridge to LoadListener. LoadListener reads meta tags
 * to set tokenId and modeApp, change the toolbar icons and post the device with update(). Load
 * errors show a bundled asset page and set twoBack and multi so that back navigation steps over
 * it.
 */
package fr.fenratro.hotellerierestauration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.atinternet.tracker.Debugger;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;

import fr.fenratro.hotellerierestauration.helpers.ServiceHelper;
import fr.fenratro.hotellerierestauration.models.DeviceModel;
import fr.fenratro.hotellerierestauration.tools.SynConstant;

import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    /*UTILITAIRE*/
    public final String TAG = getClass().getName();

    /*Barre d'action*/
    private Toolbar toolbar = null;
    /**
     * Assigned in onCreateOptionsMenu; the LoadListener runnables dereference it, so they need the
     * menu to exist before a page's HTML is processed.
     */
    private Menu optionsMenu;
    /**
     * Null means signed out; set from the connexion meta tag's content and used to choose the
     * argument of show_menu_cpt.
     */
    private String tokenId = null;
    /**
     * Recomputed on every processHTML call; when true the navigation icon opens the page's own
     * menu instead of going back.
     */
    private boolean modeApp = false;

    /*WebView*/
    private Map<String, String> extraHeaders;
    private AdvancedWebView mWebView;
    /**
     * Last requested or finished URL; read to detect offline retries, to gate sign-in by host, and
     * to pick the error fallback page. initWebView sets it before the first load, so it is not
     * null once navigation starts.
     */
    private String lastUrl;
    /**
     * Extra history offset for back navigation after an error; it is only reset to 0 or lowered by
     * 2, so it stays 0 or a negative even number.
     */
    private int multi = 0;
    /**
     * Set by onPageError so the next back action jumps over the error page with goBackOrForward
     * instead of a single goBack.
     */
    private boolean twoBack = false;

    /*Device*/
    DeviceModel device;

    private Tracker tracker;

    /**
     * Set when going back while online, so the next finished page is reloaded once and its HTML is
     * not extracted on that pass.
     */
    boolean refresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        tracker = new Tracker(this);

        // The instance initializer of this anonymous HashMap subclass fills the tracker settings,
        // which are passed unchanged to setConfig.
        HashMap<String, Object> config= new HashMap<String, Object>() {{
            put("log", "logc407");
            put("logSSL", "logs1407");
            put("domain", "xiti.com");
            put("pixelPath", "/hit.xiti");
            put("site", 0);
            put("secure", false);
            put("identifier", "androidId");
            put("enableCrashDetection", true);
            put("plugins", "tvtracking");
            put("storage", "required");
            put("hashUserId", false);
            put("persistIdentifiedVisitor", false);
            put("tvtURL", "");
            put("tvtVisitDuration", 10);
            put("campaignLastPersistence", true);
            put("campaignLifetime", 30);
            put("sessionBackgroundDuration", 60);
        }};

        // The callback only logs; nothing else in this class waits for configuration to finish.
        tracker.setConfig(config, false, new SetConfigCallback() {
            @Override
            public void setConfigEnd() {
                Log.d(null, "Configuration is now set");
            }
        });


        // Must run before initToolbar and initWebView, which both look up views by id.
        setContentView(R.layout.activity_main);

        //Initialiser les informations de l'appareil
        device = DeviceModel.getInstance(this);

        /* RECUPERATION DES LIENS */
        Bundle b = getIntent().getExtras();
        String value = null;
        // value stays null when there are no extras or no "link" key, and initWebView then loads
        // the home page.
        if (b != null) value = b.getString("link");

        initToolbar();
        // device must already be set, since initWebView reads it right away to build the request
        // headers.
        initWebView(value);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }


    @Override
    protected void onStop() {
        super.onStop();
        Debugger.remove();
    }
    /*BARRE D'ACTION*/

    /*INITIALISATION DE LA BARRE D'ACTION */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*CLIQUE BARRE D'ACTION*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // Runs the page's own show_search function through a javascript: URL in the
                // current page.
                mWebView.loadUrl("javascript:show_search()", extraHeaders);
                return true;
            case R.id.action_connexion:

                // Signed-out users get show_menu_cpt(true) and signed-in users get
                // show_menu_cpt(false).
                if (tokenId == null)
                    mWebView.loadUrl("javascript:show_menu_cpt(true)", extraHeaders);
                else
                    mWebView.loadUrl("javascript:show_menu_cpt(false)", extraHeaders);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity, and in onDestroy it is destroyed before the
        // activity.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    /*INITIALISATION*/

    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Starts with the menu icon; processHTML switches it to a left arrow on pages that are not
        // in app mode.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawable_menu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Headers are rebuilt on each click so the token and device details are current;
                // X_APP_TIME is not touched here and keeps its last value.
                if (extraHeaders == null) {
                    extraHeaders = new HashMap<>();
                }

                extraHeaders.put("X_APP_VERSION", device.getApp_version());
                extraHeaders.put("X_APP_OS", "Android");
                extraHeaders.put("X_APP_TOKEN", device.getToken(MainActivity.this));
                extraHeaders.put("X_APP_NAME", device.getApp_name());
                extraHeaders.put("X_APP_LANG", device.getLang());
                extraHeaders.put("X_APP_OS_VERSION", device.getOs_version());
                // Outside app mode the icon acts as back, like onBackPressed, but with no history
                // it loads the home page instead of asking to quit.
                if (!modeApp) {
                    if (isNetworkAvailable()) {
                        refresh = true;
                    }
                    if (twoBack) {
                        // Example: after an error with multi = 0 this moves back 2 entries, past
                        // the asset page and the failed page; with multi = -2 it moves back 4.
                        mWebView.goBackOrForward(multi - 2);
                        twoBack = false;
                        multi = 0;
                    } else if (mWebView.canGoBack())
                        mWebView.goBack();
                    else
                        mWebView.loadUrl("https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm", extraHeaders);
                } else
                    mWebView.loadUrl("javascript:show_menu()", extraHeaders);
            }
        });
    }

    public void initWebView(final String link) {

        if (extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        // The same six headers as the toolbar click, plus the local time below, are sent with
        // every loadUrl that passes extraHeaders.
        extraHeaders.put("X_APP_VERSION", device.getApp_version());
        extraHeaders.put("X_APP_OS", "Android");
        extraHeaders.put("X_APP_TOKEN", device.getToken(this));
        extraHeaders.put("X_APP_NAME", device.getApp_name());
        extraHeaders.put("X_APP_LANG", device.getLang());
        extraHeaders.put("X_APP_OS_VERSION", device.getOs_version());

        Date date = new Date();
        // HH:mm:ss uses the device's default time zone, so the header carries local wall-clock
        // time with no date.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        extraHeaders.put("X_APP_TIME", dateFormat.format(date));

        CookieManager.getInstance().setAcceptCookie(true);
        mWebView = findViewById(R.id.webview);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Offline, pages are served only from the cache; onPageStarted chooses this mode again for
        // each load.
        if (isNetworkAvailable()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes LoadListener to page scripts as window.HTMLOUT; onPageFinished calls its
        // processHTML.
        mWebView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        mWebView.setListener(this, this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Offline, a navigation that repeats the last URL, or that repeats the URL shown
                // on the offline asset page, lowers multi by 2 so a later back skips the repeated
                // attempts; any other navigation resets it to 0.
                if (!isNetworkAvailable()) {
                    if (url.equalsIgnoreCase(lastUrl)) {
                        multi = multi - 2;
                    } else if (lastUrl.startsWith("file:///android_asset/horsconnection.htm?param=")) {
                        // Index 1 holds what onPageError appended after "param=", which is the URL
                        // that failed.
                        String[] link = lastUrl.split("param=");
                        if (link[1].equalsIgnoreCase(url)) {
                            multi = multi - 2;
                        } else multi = 0;
                    } else
                        multi = 0;
                } else
                    multi = 0;
                lastUrl = url;
                // Token and time are replaced on each navigation, so every page request carries
                // the current sign-in token and request time.
                extraHeaders.remove("X_APP_TOKEN");
                extraHeaders.put("X_APP_TOKEN", device.getToken(MainActivity.this));
                Date date = new Date();
                DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                extraHeaders.remove("X_APP_TIME");
                extraHeaders.put("X_APP_TIME", dateFormat.format(date));

                // Phone links open the dialer and the web view does not load them.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // URLs containing this marker are handed to another app through ACTION_VIEW
                // instead of being shown here.
                if (url.contains(SynConstant.NAME_META_APP_OUT)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // This social-dialog close URL is replaced by the home page, so the user returns
                // to the site after that flow.
                if (url.equalsIgnoreCase("https://www.facebook.com/dialog/return/close?#_=_")) {
                    view.loadUrl("https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm", extraHeaders);
                } else
                    view.loadUrl(url, extraHeaders);

                // Returning true stops the WebView's own load; each page is instead loaded with
                // loadUrl and the headers, which a default load would not send.
                return true;
            }

        });


        if (link != null) {
            // A deep link opens only when online and on the home page's host over https; otherwise
            // the home page opens.
            if (isNetworkAvailable() && isAppUrl(link)) {
                lastUrl = link;
                mWebView.loadUrl(link, extraHeaders);
            } else {
                lastUrl = "https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm";
                mWebView.loadUrl("https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm", extraHeaders);
            }

        } else {
            lastUrl = "https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm";
            mWebView.loadUrl("https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm", extraHeaders);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the web view receives results of activities it started.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Methods marked JavascriptInterface run on the WebView's bridge thread, not the UI thread, so
     * every view change here goes through runOnUiThread.
     */
    class LoadListener {
        @JavascriptInterface
        public void processHTML(String html) {
            Document doc = Jsoup.parse(html);

            Elements metas = doc.select("meta");
            // Reset before the scan, so a page without the matching history meta counts as not in
            // app mode.
            modeApp = false;
            for (Element meta : metas) {

                String name = meta.attr("name");
                // Only the site's own pages may sign the user in; a foreign page loaded in the view may not.
                if (name.equalsIgnoreCase(SynConstant.NAME_META_CONNEXION) && isAppUrl(lastUrl)) {
                    // An empty content value means signed out; a non-empty one is kept as the
                    // token.
                    final String token = meta.attr("content");
                    // Only whether the value is empty is logged, not the token itself.
                    Log.e("result", token.isEmpty() ? "codeauth empty" : "codeauth received");
                    if (!token.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MenuItem item = optionsMenu.findItem(R.id.action_connexion);
                                tokenId = token;
                                device.setUser_connect_token(tokenId);
                                item.setIcon(R.drawable.drawable_user_connecte);
                                getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawable_menu);
                                // Posts the device after its token was updated, on both sign-in
                                // and sign-out.
                                update();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MenuItem item = optionsMenu.findItem(R.id.action_connexion);
                                tokenId = null;
                                device.setUser_connect_token(tokenId);
                                item.setIcon(R.drawable.drawable_user);
                                getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawable_menu);
                                update();
                            }
                        });
                    }
                }

                if (name.equalsIgnoreCase(SynConstant.NAME_META_HISTORY)) {
                    String mode_app = meta.attr("content");
                    Log.e("result", mode_app);
                    // Case-insensitive match; any other content leaves modeApp false.
                    if (mode_app.equalsIgnoreCase(SynConstant.VALUE_META_HISTORY))
                        modeApp = true;
                }
            }
            // Hides the account and search items by clearing their icon and title, and turns the
            // navigation icon into a back arrow.
            if (!modeApp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MenuItem item = optionsMenu.findItem(R.id.action_connexion);
                        item.setIcon(null);
                        item.setTitle(null);
                        item = optionsMenu.findItem(R.id.action_search);
                        item.setIcon(null);
                        item.setTitle(null);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawable_left_arrow);
                    }
                });
            }

        }
    }

    // Code j'applique lorsque je clique sur retour
    @Override
    public void onBackPressed() {
        if (isNetworkAvailable()) {
            refresh = true;
        }
        // Same history rule as the toolbar icon: skip over the error page if one was shown, else
        // step back once.
        if (twoBack) {
            mWebView.goBackOrForward(multi - 2);
            twoBack = false;
            multi = 0;
        } else if (mWebView.canGoBack())
            mWebView.goBack();
        else
            new AlertDialog.Builder(this)
                    .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_push))
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Etes-vous sûr de vouloir quitter l'application ?")
                    .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Closes this activity and those below it in the same task.
                            finishAffinity();
                        }
                    })
                    .setNegativeButton("Non", null)
                    .show();
    }

    /**
     * True only for an https URL whose host matches the home page's, ignoring case. Example: an
     * http link to the same host gives false; a relative or malformed string has no host, so
     * equalsIgnoreCase(null) gives false.
     */
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri home = Uri.parse("https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm");
        return "https".equalsIgnoreCase(uri.getScheme()) && home.getHost().equalsIgnoreCase(uri.getHost());
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Code j'applique lorsque mon WebView a démarrer son chargement
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The loading panel is shown here and hidden again in onPageFinished or onPageError.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        Log.d(TAG, "onPageStarted : " + url);

        if (isNetworkAvailable()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    // Code j'applique lorsque mon WebView a fini son chargement
    @Override
    public void onPageFinished(final String url) {
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // Takes the finished URL, which can differ from the requested one after redirects.
        lastUrl = url;
        // Each finished page is sent to the tracker as a screen named by its URL.
        this.tracker.Screens().add(lastUrl).sendView();
        // Because refresh is cleared here, the reloaded page's own finish takes the else branch
        // and its HTML is processed.
        if (refresh) {
            mWebView.reload();
            refresh = false;
        } else {
            // Page script sends the whole document markup, wrapped in an html element, to
            // LoadListener.processHTML.
            mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", extraHeaders);
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        /* return your fail html page */
        Log.d(TAG, "errorCode : " + errorCode);
        // Lets the next back action skip over the fallback page about to load.
        twoBack = true;
        // A failed home page falls back to the bundled menu page; any other page shows the offline
        // page with the failed URL after "param=", which shouldOverrideUrlLoading later reads.
        if (lastUrl.equalsIgnoreCase("https://m.jobportal.example/m/emploi/emploi-hotel-restaurant.htm")) {
            mWebView.loadUrl("file:///android_asset/menu.htm");
        } else {
            mWebView.loadUrl("file:///android_asset/horsconnection.htm?param=" + lastUrl);
        }
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Downloads are only logged; nothing is fetched.
        Log.d(TAG, "L'url : " + url);
    }

    @Override
    public void onExternalPageRequest(String url) {
        Log.d(TAG, "onExternalPageRequest : " + url);
    }

    /*Service*/
    public void update() {
        // Runs asynchronously via enqueue; both callbacks only log the outcome.
        ServiceHelper.getInstance().sendDevice(device).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Log.d(TAG, String.valueOf(response.body()));
                // Logs the body that was sent, rebuilt from the raw request.
                Log.d(TAG, bodyToString(response.raw().request().body()));
                Log.d(TAG, response.message());
                Log.d(TAG, String.valueOf(response.code()));

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }

    /**
     * Writes the request body into an okio Buffer and reads it back as UTF-8; a null body gives ""
     * and an IOException gives "did not work".
     */
    private String bodyToString(final okhttp3.RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
