/*
 * Wraps one private SharedPreferences file holding the user id and the dealer's lock-screen
 * values. Each getInstance call builds a new wrapper over the same file, so wrappers share their
 * values through the file itself. Every getter returns "" for a missing key.
 */
package activate.apphere.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values. saveLockScrenData is the only writer of the dealer values, so the
 * "online" getters and the dealer getters read the same keys.
 */
public class SharedPrefManager {

    /**
     * Public so that callers outside this class can open the same file directly.
     */
    public static final String PREF_NAME = "emi_reminder_prefs";
    /** Written by the part of the app that registers the device. */
    public static final String KEY_USER_ID = "userId";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE_LOCK_SCREEN = "phoneLockScreen";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_DEALER_QR_IMAGE = "dealerQRImage";

    private final SharedPreferences sharedPreferences;

    private SharedPrefManager(Context context) {
        // Uses the application context, so a wrapper built from an activity does not hold that
        // activity.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; only the SharedPreferences handle is kept.
     */
    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    public String getUserId() {
        // Returns "" when no id was stored.
        return sharedPreferences.getString(KEY_USER_ID, "");
    }

    /**
     * All five values go through one editor and one apply, so memory sees them together at once
     * while the disk write happens later. A null value removes its key; for example, a null shop
     * makes getShopOnline return "".
     */
    public void saveLockScrenData(String name, String phoneLockScreen, String imei, String shop, String dealerQRImage) {
        sharedPreferences.edit()
                .putString(KEY_NAME, name)
                .putString(KEY_PHONE_LOCK_SCREEN, phoneLockScreen)
                .putString(KEY_IMEI, imei)
                .putString(KEY_SHOP, shop)
                .putString(KEY_DEALER_QR_IMAGE, dealerQRImage)
                .apply();
    }

    public String getNameLockOnline() {
        return sharedPreferences.getString(KEY_NAME, "");
    }

    public String getPhoneLockScreenOnline() {
        return sharedPreferences.getString(KEY_PHONE_LOCK_SCREEN, "");
    }

    public String getShopOnline() {
        return sharedPreferences.getString(KEY_SHOP, "");
    }

    /**
     * Reads the same key as getNameLockOnline; getPhonLockScreen and getDealerShopName delegate in
     * the same way.
     */
    public String getDealerName() {
        return getNameLockOnline();
    }

    public String getPhonLockScreen() {
        return getPhoneLockScreenOnline();
    }

    public String getDealerShopName() {
        return getShopOnline();
    }
}
