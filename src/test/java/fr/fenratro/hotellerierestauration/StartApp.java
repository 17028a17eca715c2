package fr.fenratro.hotellerierestauration;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app here (see README): MainActivity launched in Robolectric as Android's launcher
 * would, then prints the address and headers its WebView was asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Web service stand-in: " + TestWebService.SERVER.url());
        // Null when no launcher activity is declared; the getComponent call below then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowWebView webView = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview));
        System.out.println("Launched " + launch.getComponent().getClassName());
        System.out.println("WebView loads " + webView.getLastLoadedUrl());
        System.out.println("with headers " + webView.getLastAdditionalHttpHeaders());
    }
}
