/*
 * Keeps login and account settings in one private SharedPreferences file. Reads go straight to
 * prefs, and writes go through a single shared editor. init(Context) must run before any getter or
 * setter, because both static fields start null. Setters only stage values and return this for
 * chaining. Nothing is stored until commit() applies the editor, and that write is asynchronous.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private static final String PREF_FILE_NAME = "app";

    private static final String KEY_MOBILE_BYTES = "mobile_bytes";
    private static final String KEY_LOGIN_KEY = "login_key";
    private static final String KEY_REAL_NAME = "real_name";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTO_LOGIN = "auto_login";

    private PrefStore() {}

    private static PrefStore instance = null;

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * The instance holds no state of its own; every call works on the static prefs and editor.
     */
    public static PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore();
        }

        return instance;
    }

    /**
     * Calling init again replaces the editor, which drops any values staged but not yet committed.
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void commit() {
        editor.apply();
    }

    /**
     * Staged edits are cleared along with the stored ones. init then fetches a fresh editor for
     * later setters.
     */
    public void clearAll(Context context) {
        editor.clear().apply();
        PrefStore.init(context);
    }

    /**
     * Resets the login key, account, password and auto-login flag in one apply. Real name and
     * mobile bytes are kept.
     */
    public void clearSession() {
        setLoginKey("");
        setAutoLogin(false);
        setAccount("");
        setPassword("");
        commit();
    }

    // Mobile Bytes
    public long getMobileBytes() {
        // Keys never written read as 0 here, as "" for strings and as false for auto login.
        return prefs.getLong(KEY_MOBILE_BYTES, 0);
    }
    public PrefStore setMobileBytes(long mobileBytes) {
        editor.putLong(KEY_MOBILE_BYTES, mobileBytes);
        return this;
    }

    // Login Key
    public String getLoginKey() {
        return prefs.getString(KEY_LOGIN_KEY, "");
    }
    public PrefStore setLoginKey(String loginKey) {
        editor.putString(KEY_LOGIN_KEY, loginKey);
        return this;
    }

    // Real Name
    public String getRealName() {
        return prefs.getString(KEY_REAL_NAME, "");
    }
    public PrefStore setRealName(String realName) {
        editor.putString(KEY_REAL_NAME, realName);
        return this;
    }

    // Account
    public String getAccount() {
        return prefs.getString(KEY_ACCOUNT, "");
    }
    public PrefStore setAccount(String account) {
        editor.putString(KEY_ACCOUNT, account);
        return this;
    }

    // Password
    public String getPassword() { return prefs.getString(KEY_PASSWORD, ""); }
    public PrefStore setPassword(String password) {
        editor.putString(KEY_PASSWORD, password);
        return this;
    }

    // Auto Login
    public boolean isAutoLogin() { return prefs.getBoolean(KEY_AUTO_LOGIN, false); }
    public PrefStore setAutoLogin(boolean autoLogin) {
        editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
        return this;
    }
}
