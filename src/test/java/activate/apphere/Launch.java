/*
 * Shared helpers for the tests, plus start, which configures a run from JVM system properties.
 * launch stores the user id, builds the intent from key-value pairs, sets the activity up, then
 * pumps the main looper until a fetch has visibly ended. play runs AudioPlayingService by hand and
 * captures its media player's shadow in player. start uses both in order: configure, launch,
 * print, optionally tap, run any started service, optionally stop.
 */
package activate.apphere;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import activate.apphere.activity.EmiReminderScreenActivity;
import activate.apphere.services.AudioPlayingService;
import activate.apphere.sharedprefrence.SharedPrefManager;
import activate.apphere.webutil.WebClientService;

/**
 * Not a test: the start. It does the host's part (settings, user id, device state), launches
 * EmiReminderScreenActivity under Robolectric and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * A single slot, so the create listener lambda in play can hand the shadow out; it holds the
     * last player created and is read after play returns.
     */
    static final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

    /** Launches the screen as the launcher would, then lets a started fetch answer. */
    static ActivityController<EmiReminderScreenActivity> launch(String userId, String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SharedPrefManager has no setter for the user id, so the id is written straight to the
        // same file and key.
        app.getSharedPreferences(SharedPrefManager.PREF_NAME, Context.MODE_PRIVATE).edit().putString(SharedPrefManager.KEY_USER_ID, userId).commit();
        Intent intent = new Intent(app, EmiReminderScreenActivity.class);
        // extras alternate key and value; for example, ("sound", "Y", "url", u) gives two extras,
        // and an odd count fails at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Counted before launch, so the loop can tell a toast raised by this launch.
        int toasts = ShadowToast.shownToastCount();
        // setup takes the activity through create, start, resume and visible.
        ActivityController<EmiReminderScreenActivity> controller = Robolectric.buildActivity(EmiReminderScreenActivity.class, intent).setup();
        TextView name = controller.get().findViewById(R.id.tvDealerName);
        // Waits only when a fetch can start, that is with a non-empty id and a network. It ends on
        // a new toast (failure), a non-empty dealer name (success), or after 3000 ms, as with
        // status S and null data.
        for (long end = System.currentTimeMillis() + 3000; !userId.isEmpty() && WebClientService.isInternetOn(app)
                && ShadowToast.shownToastCount() == toasts && name.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            // The call runs off the main thread, and its callback is posted to the main looper,
            // which Robolectric runs only when idled here.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** Runs the started service as the system would, the URL's media known to the device. */
    static AudioPlayingService play(Intent started) {
        // Registers the URL with a 30000 ms length and no prepare delay, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(started.getStringExtra("URL")), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Stores each created player's shadow; the service creates its player in onStartCommand.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // Calls create, then onStartCommand with flags 0 and start id 1.
        AudioPlayingService service = Robolectric.buildService(AudioPlayingService.class, started).create().startCommand(0, 1).get();
        // Runs the queued main-looper work so the prepared listener starts playback.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the property equals "true" in any case; an unset
        // property gives false.
        WebClientService.isItForE1 = Boolean.getBoolean("e1");
        // Keeps the current URL when no property is given.
        WebClientService.webServiceUrl = System.getProperty("webServiceUrl", WebClientService.webServiceUrl);
        // Routes every HTTP request, whatever its client host, to the given local port.
        if (System.getProperty("proxyPort") != null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", System.getProperty("proxyPort"));
        }
        // Pre-stores a dealer only when name is given; imei and QR are passed as null, which
        // removes those keys.
        if (System.getProperty("name") != null) {
            SharedPrefManager.getInstance(app).saveLockScrenData(System.getProperty("name"), System.getProperty("phone"), null, System.getProperty("shop"), null);
        }
        if (Boolean.getBoolean("offline")) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        if (Boolean.getBoolean("noSim")) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        }
        // An unset property gives a null extra value.
        ActivityController<EmiReminderScreenActivity> controller = launch(System.getProperty("userId", ""), "message",
                System.getProperty("message"), "sound", System.getProperty("sound"), "url", System.getProperty("url"));
        EmiReminderScreenActivity activity = controller.get();
        // Looks up each view by name. A layout lacking the view prints "(not in layout)", a
        // TextView prints its text, and any other view prints "shown".
        for (String view : new String[]{"tvDealerName", "tvDealerPhone", "tvShop", "tvEMIAmount", "btnClickToCall"}) {
            Object found = activity.findViewById(activity.getResources().getIdentifier(view, "id", app.getPackageName()));
            System.out.println(view + ": " + (found instanceof TextView ? "\"" + ((TextView) found).getText() + "\"" : found == null ? "(not in layout)" : "shown"));
        }
        SharedPrefManager stored = SharedPrefManager.getInstance(app);
        System.out.println("stored: " + stored.getNameLockOnline() + " / " + stored.getPhoneLockScreenOnline() + " / " + stored.getShopOnline());
        // The dialog is null when no alert was shown, as on an online run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("alert: " + (dialog == null ? null : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // With tap set, clicks the call button and prints every call placed plus the latest toast.
        if (Boolean.getBoolean("tap")) {
            activity.findViewById(R.id.btnClickToCall).performClick();
            System.out.println("tapped: calls placed " + shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().stream().map(c -> c.address).toList()
                    + ", toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Takes the next started service intent, which is null when nothing was started, for
        // example with sound not "Y" or when offline.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("started service: " + (started == null ? null : started.getComponent().getShortClassName() + " URL=" + started.getStringExtra("URL")));
        if (started != null) {
            AudioPlayingService service = play(started);
            // Prints the notification title from its android.title extra and the player state,
            // adding "that URL" when the data source matches the extra.
            System.out.println("foreground: " + shadowOf(service).getLastForegroundNotification().extras.getString("android.title")
                    + "; player " + player[0].getState() + (player[0].getDataSource().equals(DataSource.toDataSource(started.getStringExtra("URL"))) ? " that URL" : ""));
        }
        // With stop set, runs onStop and prints whether the activity is finishing.
        if (Boolean.getBoolean("stop")) {
            controller.stop();
            System.out.println("stopped: finishing=" + activity.isFinishing());
        }
    }
}
