/*
 * Process-wide singleton that describes the device and the app, filled once from Build, the
 * package manager and the default locale, and serialized by Gson as the registration body. With
 * Gson's default naming, the underscored field names become the JSON keys. The device id is cached
 * in a preferences file named after the app label. The push token is kept both in memory and in
 * the default shared preferences, so it survives a process restart.
 */
package fr.fenratro.hotellerierestauration.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import fr.fenratro.hotellerierestauration.R;

import java.util.Locale;

public class DeviceModel {
    private String device_udid;
    private String device_name;
    private String os_name;
    private String os_version;
    private String model;
    private String app_identifier;
    private String app_name;
    private String app_version;
    private String device_type;
    private String lang;
    /**
     * Nothing here assigns is_dev; it stays null until setIs_dev, and Gson's default settings
     * leave null fields out of the JSON.
     */
    private String is_dev;
    /**
     * These two fields are package-private but not transient, so Gson still serializes them.
     */
    String token;
    String user_connect_token;

    private static DeviceModel mInstance = null;

    private DeviceModel(Context c) {
        setDevice_udid(uniqueDeviceIdentifier(c));
        setApp_identifier(c.getPackageName());
        setDevice_name(Build.BRAND + " - " + Build.USER);
        setOs_name("android " + Build.VERSION.RELEASE);
        setOs_version(Build.VERSION.RELEASE);
        setDevice_type(Build.BRAND + " " + Build.MODEL);
        setApp_name(getApplicationName(c));
        // The ISO code of the current language, e.g. "fr" for French, "en" for English.
        setLang(Locale.getDefault().getLanguage());

        try {
            // This looks up this app's own package; if the lookup fails, app_version stays null.
            setApp_version(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static DeviceModel getInstance(Context c) {
        if (mInstance == null) {
            // The model is built from the first Context passed in; later calls ignore their
            // argument, so values such as lang keep what they were at first creation.
            mInstance = new DeviceModel(c);
        }
        return mInstance;
    }

    public static String uniqueDeviceIdentifier(Context c) {
        // The preferences file name is the app label string resource, as getApplicationName
        // resolves it.
        SharedPreferences sharedPrefs = c.getSharedPreferences(DeviceModel.getApplicationName(c), Context.MODE_PRIVATE);
        String uniqueDeviceIdentifier = sharedPrefs.getString("udid", "");
        // An empty string means no id has been stored yet; only then is ANDROID_ID read and saved.
        if (uniqueDeviceIdentifier.length() == 0) {
            sharedPrefs = c.getSharedPreferences(DeviceModel.getApplicationName(c), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            uniqueDeviceIdentifier = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            editor.putString("udid", uniqueDeviceIdentifier);
            // commit writes synchronously, so the id is stored before this method returns.
            editor.commit();
        }
        return uniqueDeviceIdentifier;
    }

    public static String getApplicationName(Context c) {
        return c.getString(c.getApplicationInfo().labelRes);
    }

    public String getDevice_udid() {
        return device_udid;
    }

    public void setDevice_udid(String device_udid) {
        this.device_udid = device_udid;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getOs_name() {
        return os_name;
    }

    public void setOs_name(String os_name) {
        this.os_name = os_name;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getIs_dev() {
        return is_dev;
    }

    public void setIs_dev(String is_dev) {
        this.is_dev = is_dev;
    }

    /**
     * The in-memory token wins. The stored preference is the fallback after a restart, when the
     * new singleton's token is still null.
     */
    public  String getToken(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String newToken = sharedPrefs.getString(context.getString(R.string.preference_token), null);
        if(token!=null)
            return token;
        return newToken;
    }

    /**
     * Updates memory and preferences together, so getToken gives the same value before and after a
     * restart.
     */
    public void setToken(String token, Context context) {
        this.token = token;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(context.getString(R.string.preference_token), token);
        editor.commit();
    }

    public void setUser_connect_token(String user_connect_token) {
        this.user_connect_token = user_connect_token;
    }
}
