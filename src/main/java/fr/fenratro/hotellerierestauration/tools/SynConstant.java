/*
 * Shared string constants: a default page URL, plus names and values used to tag the app's
 * requests and pages.
 */
package fr.fenratro.hotellerierestauration.tools;

public class SynConstant {

    // const configuration synchro
    public static final String DEV_DEFAULT_URL = "https://m.portal.example/m/emploi/emploi-hotel-restaurant.htm";
    /**
     * Unlike the other constants, this one is a full key=value pair rather than a bare name or
     * value.
     */
    public static final String NAME_META_APP_OUT = "app_out=1";
    public static final String NAME_META_CONNEXION = "codeauth";
    public static final String NAME_META_HISTORY = "mode_app";
    public static final String VALUE_META_HISTORY = "header_app_ok";
}
