package net.meldarel.netexpress;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user and the server's base address in the app's SharedPreferences.
 */
public class PrefManager {

    private static final String PREF_NAME = "netexpress";
    private static final String KEY_CODE_CML = "CodeCml";
    private static final String KEY_ACL_ALL = "ACL_All";
    private static final String KEY_SERVER_URL = "ServerUrl";
    private static final String DEFAULT_SERVER_URL = "https://deliveries.example";

    private final SharedPreferences prefs;

    private PrefManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per name, so each instance reads the same values. */
    public static PrefManager getInstance(Context context) {
        return new PrefManager(context);
    }

    /** Stores the user that has logged in. */
    public void userLogin(User user) {
        prefs.edit()
                .putString(KEY_CODE_CML, user.getCodeCml())
                .putInt(KEY_ACL_ALL, user.getACL_All())
                .apply();
    }

    public User getUser() {
        return new User(prefs.getString(KEY_CODE_CML, ""), prefs.getInt(KEY_ACL_ALL, 0));
    }

    /** The base address of the PHP server, without a trailing slash. */
    public String getServerUrl() {
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public void setServerUrl(String url) {
        prefs.edit().putString(KEY_SERVER_URL, url).apply();
    }
}
