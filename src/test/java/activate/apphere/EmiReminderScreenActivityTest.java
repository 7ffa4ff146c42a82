/*
 * Robolectric tests of EmiReminderScreenActivity, driven through Launch.launch. Each test starts
 * in E1 mode with the client-two URL and points the JVM HTTP proxy at a MockWebServer, so requests
 * to client-two.example reach the mock server, which counts them. A test either stores dealer
 * values or queues a mock reply first. It then checks the shown views, toasts, dialogs and started
 * services, setting network and SIM state through Robolectric shadows.
 */
package activate.apphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static activate.apphere.Launch.launch;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class EmiReminderScreenActivityTest {

    private static final String CLIENT_TWO = "http://client-two.example/client-two-ws-v1.0/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Both statics are set again before every test because some tests, such as the basic-mode
        // test and the layout test, change them.
        WebClientService.isItForE1 = true;
        WebClientService.webServiceUrl = CLIENT_TWO;
        server.start();
        // OkHttp uses the JVM's default proxy selector, which reads these properties, so a request
        // for the client URL goes to the mock server. For that reason the recorded request line
        // carries the full absolute URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        server.shutdown();
    }

    /**
     * Reads a TextView's text by id; the cast fails if the view is not a TextView.
     */
    private static String text(ActivityController<EmiReminderScreenActivity> controller, int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void storeDealer(String name, String phone) {
        // Stores only name and phone; the nulls remove the imei, shop and QR keys, so
        // getShopOnline then returns "".
        SharedPrefManager.getInstance(app).saveLockScrenData(name, phone, null, null, null);
    }

    @Test
    public void basicReminderShowsStoredDealerWithoutFetch() throws Exception {
        // In basic mode the stored values are shown, the phone gets the "Call now : " prefix, and
        // no request is made even though a user id is set.
        WebClientService.isItForE1 = false;
        storeDealer("Sharma Mobiles", "98765");
        ActivityController<EmiReminderScreenActivity> controller = launch("1001");
        assertEquals("Sharma Mobiles", text(controller, R.id.tvDealerName));
        assertEquals("Call now : 98765", text(controller, R.id.tvDealerPhone));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void layoutFollowsWebServiceUrl() throws Exception {
        // An empty user id keeps each launch from fetching. Every layout has shop and EMI views,
        // but only client-two's has the call button; for example, "other" must give false for the
        // third assertion.
        for (String client : new String[]{"client-one", "client-two", "client-three", "client-four", "client-five", "client-six", "other"}) {
            WebClientService.webServiceUrl = "http://" + client + ".example/" + client + "-ws-v1.0/";
            EmiReminderScreenActivity activity = launch("").get();
            assertTrue(client, activity.findViewById(R.id.tvShop) != null && activity.findViewById(R.id.tvEMIAmount) != null);
            assertEquals(client, client.equals("client-two"), activity.findViewById(R.id.btnClickToCall) != null);
        }
    }

    @Test
    public void stopFinishesTheReminder() throws Exception {
        ActivityController<EmiReminderScreenActivity> controller = launch("");
        // stop() runs onStop, after which the activity must be finishing.
        controller.stop();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onlineFetchStoresAndShowsDealer() throws Exception {
        // A full success body. The request line is checked before the views, the phone shows
        // without the basic-mode prefix, and the "message" extra lands in tvEMIAmount.
        server.enqueue(new MockResponse().setBody("{\"status\":\"S\",\"data\":{\"name\":\"Sharma Mobiles\",\"phoneLockScreen\":\"98765\","
                + "\"imei\":\"3569\",\"shop\":\"MG Road\",\"dealerQRImage\":\"qr.png\"}}"));
        ActivityController<EmiReminderScreenActivity> controller = launch("1001", "message", "EMI of Rs 2500 due");
        assertEquals("GET " + CLIENT_TWO + "getDealerDetailsByUserId?userId=1001 HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals("Sharma Mobiles", text(controller, R.id.tvDealerName));
        assertEquals("98765", text(controller, R.id.tvDealerPhone));
        assertEquals("MG Road", text(controller, R.id.tvShop));
        assertEquals("EMI of Rs 2500 due", text(controller, R.id.tvEMIAmount));
    }

    @Test
    public void successWithoutDataChangesNothing() throws Exception {
        storeDealer("Sharma Mobiles", "98765");
        // Status S with null data: launch waits its full 3000 ms because neither a toast nor a
        // name appears. The view stays empty, the stored name stays, and no toast is shown.
        server.enqueue(new MockResponse().setBody("{\"status\":\"S\",\"data\":null}"));
        ActivityController<EmiReminderScreenActivity> controller = launch("1001");
        assertEquals(1, server.getRequestCount());
        assertEquals("", text(controller, R.id.tvDealerName));
        assertEquals("Sharma Mobiles", SharedPrefManager.getInstance(app).getNameLockOnline());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedFetchesShowToasts() throws Exception {
        // Three failures in turn: status F, HTTP 500 and a dropped connection. Each makes exactly
        // one toast, so the count reaches 3, and each launch returns as soon as its toast appears.
        server.enqueue(new MockResponse().setBody("{\"status\":\"F\",\"message\":\"No dealer\"}"));
        launch("9");
        assertEquals("Someting went wrong", ShadowToast.getTextOfLatestToast());
        server.enqueue(new MockResponse().setResponseCode(500));
        launch("9");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        launch("9");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noUserIdShowsToastWithoutFetch() throws Exception {
        // An empty user id in E1 mode shows a toast whose text ends after the dash, since the id
        // is empty, and makes no request.
        launch("");
        assertEquals("Dealer Id Is - ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void offlineShowsStoredValuesAlertAndNoSound() throws Exception {
        storeDealer("Sharma Mobiles", "98765");
        // No active network makes isInternetOn false. The screen then uses the stored name and
        // phone, fills shop and EMI with "Not available", shows a non-cancelable alert, skips the
        // fetch and starts no sound service even with sound "Y".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<EmiReminderScreenActivity> controller = launch("1001", "sound", "Y", "url", "http://media.example/a.mp3");
        assertEquals("Sharma Mobiles", text(controller, R.id.tvDealerName));
        assertEquals("98765", text(controller, R.id.tvDealerPhone));
        assertEquals("Not available", text(controller, R.id.tvShop));
        assertEquals("Not available", text(controller, R.id.tvEMIAmount));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("INTERNET CONNECTION", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(0, server.getRequestCount());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void callButtonCallsShownNumberOnlyWithSimReady() throws Exception {
        storeDealer("Sharma Mobiles", "98765");
        // Offline, so no fetch can replace the stored phone 98765 that the button dials.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EmiReminderScreenActivity activity = launch("").get();
        // With the SIM ready, the tap places one call to tel:98765. Once the SIM is absent, a
        // second tap only shows a toast, so the call count stays 1.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        activity.findViewById(R.id.btnClickToCall).performClick();
        assertEquals("tel:98765", shadowOf(app.getSystemService(TelecomManager.class)).getOnlyOutgoingCall().address.toString());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        activity.findViewById(R.id.btnClickToCall).performClick();
        assertEquals("Please insert a SIM card first.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().size());
    }

    @Test
    public void reminderSoundPlaysUrlInForegroundOnlyWhenAsked() throws Exception {
        // Sound "N" starts nothing. Sound "Y" starts AudioPlayingService, which Launch.play runs
        // so the test can see its foreground notification and a started player on that URL. The
        // activity gets the extra as "url", the service reads "URL".
        launch("", "sound", "N", "url", "http://media.example/a.mp3");
        assertNull(shadowOf(app).getNextStartedService());
        launch("", "sound", "Y", "url", "http://media.example/a.mp3");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayingService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(Launch.play(started)).getLastForegroundNotification() != null);
        assertEquals(ShadowMediaPlayer.State.STARTED, Launch.player[0].getState());
        assertEquals(DataSource.toDataSource("http://media.example/a.mp3"), Launch.player[0].getDataSource());
    }
}
