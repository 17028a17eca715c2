/*
 * Drives the app's device registration and push handling under Robolectric, then checks what
 * reaches the local web service and what is logged. Touching TestWebService.SERVER before any test
 * starts that server once and points the app's endpoint at it. Asynchronous calls are checked with
 * TestWebService.await, which retries every 20 ms for up to ten seconds. Signing in through a page
 * and receiving a new push token both send the device record, which is looked up by DeviceModel's
 * udid, and both log the id the service answers.
 */
package fr.fenratro.hotellerierestauration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import fr.fenratro.hotellerierestauration.FCM.MyFirebaseInstanceIDService;
import fr.fenratro.hotellerierestauration.FCM.MyFirebaseMessagingService;
import fr.fenratro.hotellerierestauration.models.DeviceModel;

import java.util.Collections;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndPushTest {

    @BeforeClass
    public static void startWebService() {
        // Reading SERVER loads TestWebService, whose initializer starts the server and sets the
        // webservice.endpoint property. That property must be set before the app's service helper
        // class is loaded.
        TestWebService.SERVER.url();
    }

    /** The device as the web service holds it; Robolectric has no ANDROID_ID unless a test sets one. */
    private static JsonObject sent() {
        String udid = DeviceModel.getInstance(RuntimeEnvironment.getApplication()).getDevice_udid();
        return TestWebService.SERVER.device(udid == null ? "" : udid);
    }

    private static boolean sent(String field, String value) {
        // Each call to sent() asks the server again. The result stays false while no device is
        // recorded or the field is absent or different, which lets await keep polling.
        return sent() != null && sent().has(field) && sent().get(field).getAsString().equals(value);
    }

    private static boolean logged(String tag, String message) {
        // True when any message logged under the tag equals the given text exactly.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void signInSendsDeviceAndLogsTheAnsweredId() throws Exception {
        // setup() takes the activity through create, start and resume, so the WebView and its
        // HTMLOUT interface already exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test calls the HTMLOUT interface the way the page's script would, passing a head
        // whose codeauth meta is user-8. It expects this to send the device with that value as its
        // connect token.
        WebView webView = activity.findViewById(R.id.webview);
        ((MainActivity.LoadListener) shadowOf(webView).getJavascriptInterface("HTMLOUT"))
                .processHTML("<html><head><meta name=\"codeauth\" content=\"user-8\"></head></html>");

        // await keeps polling until the server holds a device whose user_connect_token is user-8,
        // and fails after ten seconds.
        TestWebService.await(() -> sent("user_connect_token", "user-8"));
        JsonObject device = sent();
        // The version, application id and OS release that were sent must match the build and the
        // running platform.
        assertEquals("3.0.2", device.get("app_version").getAsString());
        assertEquals(BuildConfig.APPLICATION_ID, device.get("app_identifier").getAsString());
        assertEquals(Build.VERSION.RELEASE, device.get("os_version").getAsString());
        // The shared DeviceModel is the only device of a run, so the web service answers id 1.
        TestWebService.await(() -> logged(activity.TAG, "1"));
    }

    @Test
    public void newTokenIsStoredAndSent() throws Exception {
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        service.onNewToken("token-9");

        // The new token must be stored in the default shared preferences, under the key named by
        // preference_token, and also sent to the service.
        assertEquals("token-9", PreferenceManager.getDefaultSharedPreferences(service)
                .getString(service.getString(R.string.preference_token), null));
        TestWebService.await(() -> sent("token", "token-9"));
        // A log of 1 under the service's TAG shows that the service's answer was read back.
        TestWebService.await(() -> logged(service.TAG, "1"));
    }

    @Test
    public void pushMessageNotifiesAndOpensItsLink() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Posted notifications are read back through Robolectric's shadow of the
        // NotificationManager.
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A data-only message is shown too; the next one replaces it and its link.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("link", "https://m.jobportal.example/m/offre/9.htm"), null));
        // A message with data but no body still posts exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        String link = "https://m.jobportal.example/m/offre/10.htm";
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("link", link), "Nouvelle offre"));

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's text is the body of the second message.
        assertEquals("Nouvelle offre", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved Intent inside the content PendingIntent is what a tap would deliver. Launching
        // MainActivity with it must load the second link, not the first.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void deviceIdIsStoredOnceAndDetailsRead() {
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric lets the test write ANDROID_ID. Changing it after the first call must not
        // change the identifier, because the first value is kept.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
        assertEquals("first-id", DeviceModel.uniqueDeviceIdentifier(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "second-id");
        assertEquals("first-id", DeviceModel.uniqueDeviceIdentifier(context));

        DeviceModel device = DeviceModel.getInstance(context);
        // The singleton's details are checked against the app name resource, version 3.0.2, the
        // default locale's language and the OS release.
        assertEquals(context.getString(R.string.app_name), device.getApp_name());
        assertEquals("3.0.2", device.getApp_version());
        assertEquals(Locale.getDefault().getLanguage(), device.getLang());
        assertEquals(Build.VERSION.RELEASE, device.getOs_version());
    }
}
