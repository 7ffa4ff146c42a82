/*
 * Shows an EMI reminder screen with the dealer's name, phone, shop and an amount message,
 * optionally playing a sound. onCreate picks a layout, binds views and fills them; in the E1 mode
 * it chooses the layout by matching the current web-service URL. Online, it fetches dealer details
 * by user id, stores them in shared preferences, then re-reads the stored values into the views.
 * Offline, it shows the last stored values and an alert. The activity finishes and leaves the
 * recent-tasks list whenever it stops.
 */
package activate.apphere.activity;

import activate.apphere.R;
import activate.apphere.network.ApiClient;
import activate.apphere.network.ApiInterface;
import activate.apphere.network.model.GetDealerDetailResponseModelData;
import activate.apphere.network.model.GetDealerDetailsByUserIdResponseModel;
import activate.apphere.services.AudioPlayingService;
import activate.apphere.sharedprefrence.SharedPrefManager;
import activate.apphere.webutil.WebClientService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmiReminderScreenActivity extends AppCompatActivity {


    /**
     * Dialog reference kept so dismissProgressDialog can close the instance that
     * showProgressDialog opened.
     */
    private ProgressDialog progressDialog;
    private TextView tvDealerName, tvDealerPhone, tvEMIAmount, tvShop;
    /**
     * Assigned only for the client-two URLs in initViewE1; otherwise it stays null, and setDataShP
     * touches it only under the same URL check.
     */
    private LinearLayout btnClickToCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside E1 mode the basic layout holds only the name and phone views, which are filled
        // from stored dealer values without any network fetch.
        if (!WebClientService.isItForE1) {
            setContentView(R.layout.activity_emi_reminder_screen);
            initView();
            setData();
        } else {
            // Each back end gets its own layout
            if (WebClientService.getWebServiceUrl().equals("http://client-one.example/client-one-ws-v1.0/")) {
                setContentView(R.layout.reminder_scree_gmm);
            } else if (WebClientService.getWebServiceUrl().equals("http://client-two.example/client-two-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://203.0.113.10/client-two-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://client-two.example/client-two-ws-v1.0_test/")) {
                // The same three client-two URLs are matched again in initViewE1 and setDataShP,
                // where the call button is looked up and wired. A URL added to this group must
                // also be added there, or the button will not respond.
                setContentView(R.layout.advance_pay_activity_emi_reminder_screen_e1);
            } else if (WebClientService.getWebServiceUrl().equals("http://client-three.example/client-three-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://203.0.113.10/client-three-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://client-three.example/client-three-ws-v1.0_test/")) {
                setContentView(R.layout.activity_emi_reminder_screen_future_e1);
            } else if (WebClientService.getWebServiceUrl().equals("http://client-four.example/client-four-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://203.0.113.10/client-four-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://client-four.example/client-four-ws-v1.0_test/")) {
                setContentView(R.layout.activity_emi_remainder_screen_trust_locker_e1);
            } else if (WebClientService.getWebServiceUrl().equals("http://client-five.example/client-five-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://203.0.113.10/client-five-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://client-five.example/client-five-ws-v1.0_test/")) {
                setContentView(R.layout.activity_emi_remainder_screen_smart_locker_e1);
            } else if (WebClientService.getWebServiceUrl().equals("http://client-six.example/client-six-ws-v1.0/") ||
                    WebClientService.getWebServiceUrl().equals("http://client-six.example/client-six-ws-v1.0_test/") ||
                    WebClientService.getWebServiceUrl().equals("http://203.0.113.10/client-six-ws-v1.0/")) {
                setContentView(R.layout.activity_emi_remainder_screen_emi_recovery_e1);
            } else {
                // Any URL that matches none of the groups above gets the generic E1 layout.
                setContentView(R.layout.activity_emi_reminder_screen_e1);
            }

            // Views must be bound before checkInternet, because its offline branch writes to them
            // at once.
            initViewE1();
            checkInternet();
        }

        // Runs in both modes, so the reminder sound starts only when a connection is present at
        // creation.
        if (WebClientService.isInternetOn(EmiReminderScreenActivity.this)) {
            callService();
        }

    }

    /**
     * Online, it starts the dealer fetch when a user id is stored. Offline, it shows cached data
     * followed by a blocking alert.
     */
    private void checkInternet() {
        if (WebClientService.isInternetOn(this)) {
            if (!WebClientService.isNull(SharedPrefManager.getInstance(getApplicationContext()).getUserId())) {
                getDealerDetailsByUserIdApi();
            } else {
                // Reached when isNull reports the stored user id as missing, so the toast shows
                // that missing value and no fetch is made.
                Toast.makeText(this, "Dealer Id Is - " + SharedPrefManager.getInstance(getApplicationContext()).getUserId(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Cached values from an earlier successful fetch are shown first, so the screen is not
            // blank while offline.
            setDataShP();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("INTERNET CONNECTION");
            builder.setMessage("PLEASE TURN ON INTERNET");
            // With cancelable off, back and outside taps are ignored; only OK closes the alert.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void getDealerDetailsByUserIdApi() {
        ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
        try {
            Call<GetDealerDetailsByUserIdResponseModel> call = apiInterface.getDealerDetailsApi(
                    SharedPrefManager.getInstance(getApplicationContext()).getUserId());
            // The request runs asynchronously. Retrofit on Android delivers the callback on the
            // main thread, which lets it update views and show toasts directly.
            call.enqueue(new Callback<GetDealerDetailsByUserIdResponseModel>() {
                @Override
                public void onResponse(Call<GetDealerDetailsByUserIdResponseModel> call, Response<GetDealerDetailsByUserIdResponseModel> response) {
                    if (response != null) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                // Status "S" with data stores and displays it, and "S" with null
                                // data changes nothing. "F" shows a toast, and any other status is
                                // silently ignored.
                                if ("S".equals(response.body().getStatus())) {
                                    if (response.body().getData() != null) {
                                        setDataAndGetData(response.body().getData());
                                    }
                                } else if ("F".equals(response.body().getStatus())) {
                                    if (!WebClientService.isNull(response.body().getMessage())) {
                                        Toast.makeText(EmiReminderScreenActivity.this,"Someting went wrong",Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(EmiReminderScreenActivity.this,"Someting went wrong",Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // Covers a non-2xx HTTP code or a successful response with an
                                // empty body.
                                Toast.makeText(EmiReminderScreenActivity.this,"Something went wrong",Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetDealerDetailsByUserIdResponseModel> call, Throwable t) {
                    // Network errors and response-conversion failures end up here.
                    Toast.makeText(EmiReminderScreenActivity.this,"Something went wrong",Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setShardPreData(GetDealerDetailResponseModelData data) {
        // Five fields are persisted, including IMEI and QR image, though this screen shows only
        // name, phone and shop.
        SharedPrefManager.getInstance(EmiReminderScreenActivity.this).saveLockScrenData(data.getName(), data.getPhoneLockScreen(), data.getImei(), data.getShop(), data.getDealerQRImage());
    }

    /**
     * Writing before reading means the displayed values are the same ones a later offline launch
     * will show.
     */
    private void setDataAndGetData(GetDealerDetailResponseModelData data) {
        setShardPreData(data);
        setDataShP();
    }

    /**
     * Each text view falls back to the "not available" string when its stored value is missing, as
     * judged by isNull.
     */
    private void setDataShP() {
        if (WebClientService.getWebServiceUrl().equals("http://client-two.example/client-two-ws-v1.0/") ||
                WebClientService.getWebServiceUrl().equals("http://203.0.113.10/client-two-ws-v1.0/") ||
                WebClientService.getWebServiceUrl().equals("http://client-two.example/client-two-ws-v1.0_test/")) {

            btnClickToCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall();
                }
            });

        }
        if (!WebClientService.isNull(SharedPrefManager.getInstance(getApplicationContext()).getNameLockOnline())) {
            tvDealerName.setText(SharedPrefManager.getInstance(getApplicationContext()).getNameLockOnline());
        } else {
            tvDealerName.setText(R.string.notavailable);
        }
        if (!WebClientService.isNull(SharedPrefManager.getInstance(getApplicationContext()).getPhoneLockScreenOnline())) {
            tvDealerPhone.setText(SharedPrefManager.getInstance(getApplicationContext()).getPhoneLockScreenOnline());
        } else {
            tvDealerPhone.setText(R.string.notavailable);
        }
        if (!WebClientService.isNull(SharedPrefManager.getInstance(getApplicationContext()).getShopOnline())) {
            tvShop.setText(SharedPrefManager.getInstance(getApplicationContext()).getShopOnline());
        } else {
            tvShop.setText(R.string.notavailable);
        }
        // The amount text comes from the launching intent's "message" extra, not from the dealer
        // API.
        if (!WebClientService.isNull(getIntent().getStringExtra("message"))) {
            tvEMIAmount.setText(getIntent().getStringExtra("message"));
        } else {
            tvEMIAmount.setText(R.string.notavailable);
        }
    }

    private void makeCall() {
        try {
            // The number is read back from the displayed text, so it is whatever setDataShP placed
            // in tvDealerPhone.
            String phoneNumber = tvDealerPhone.getText().toString().trim();
            if (phoneNumber != null && !phoneNumber.isEmpty() && !phoneNumber.equals(getString(R.string.notavailable))) {
                // Retrieve TelephonyManager instance
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A call is attempted only when the SIM reports SIM_STATE_READY. An absent, locked
                // or otherwise not-ready SIM all give the same toast.
                if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    Uri uri = Uri.fromParts("tel", phoneNumber, null);

                    // Ensure TelecomManager is not null and handle placing the call
                    TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager != null) {
                        // Passing null extras lets the system choose the default phone account for
                        // the outgoing call.
                        telecomManager.placeCall(uri, null);
                    } else {
                        Toast.makeText(this, "Telecom service is unavailable.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please insert a SIM card first.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Phone number is empty. Please provide a valid number.", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(this, "Permission denied. Please enable CALL_PHONE permission.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "An error occurred while trying to make the call.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fills the name, phone and shop views from stored dealer values, adding fixed "Call now" and
     * "Shop" prefixes.
     */
    private void setDataE1() {
        tvDealerName.setText(SharedPrefManager.getInstance(EmiReminderScreenActivity.this).getDealerName());
        tvDealerPhone.setText("Call now : " + SharedPrefManager.getInstance(EmiReminderScreenActivity.this).getPhonLockScreen());
        tvShop.setText("Shop : " + SharedPrefManager.getInstance(EmiReminderScreenActivity.this).getDealerShopName());
    }

    /**
     * The four text view ids must exist in whichever E1 layout onCreate chose, because setDataShP
     * writes all four.
     */
    private void initViewE1() {
        if (WebClientService.getWebServiceUrl().equals("http://client-two.example/client-two-ws-v1.0/") ||
                WebClientService.getWebServiceUrl().equals("http://203.0.113.10/client-two-ws-v1.0/") ||
                WebClientService.getWebServiceUrl().equals("http://client-two.example/client-two-ws-v1.0_test/")) {
            btnClickToCall = findViewById(R.id.btnClickToCall);
        }
        tvDealerName = findViewById(R.id.tvDealerName);
        tvDealerPhone = findViewById(R.id.tvDealerPhone);
        tvShop = findViewById(R.id.tvShop);
        tvEMIAmount = findViewById(R.id.tvEMIAmount);
    }

    /**
     * Unlike setDataShP, the values are shown without a missing-value check.
     */
    private void setData() {
        tvDealerName.setText(SharedPrefManager.getInstance(EmiReminderScreenActivity.this).getDealerName());
        tvDealerPhone.setText("Call now : " + SharedPrefManager.getInstance(EmiReminderScreenActivity.this).getPhonLockScreen());
    }

    /**
     * Only the two views that the basic layout and setData use are bound here.
     */
    private void initView() {
        tvDealerName = findViewById(R.id.tvDealerName);
        tvDealerPhone = findViewById(R.id.tvDealerPhone);
    }

    private void callService() {
        // The check is written as "Y".equals, so a missing "sound" extra simply skips playback.
        if ("Y".equals(getIntent().getStringExtra("sound"))) {
            Intent intent = new Intent(EmiReminderScreenActivity.this, AudioPlayingService.class);
            intent.putExtra("URL", getIntent().getStringExtra("url"));
            // Starts AudioPlayingService in the foreground, passing the intent's "url" extra under
            // the key "URL". The service must then call startForeground within the system's time
            // limit.
            startForegroundService(intent);
        }
    }

    /**
     * Because the activity finishes every time it stops, each later launch creates a new instance
     * that runs the fetch and the sound check again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The reminder is not kept once it leaves the foreground
        finishAndRemoveTask();
    }


    private void showProgressDialog() {
        progressDialog = new ProgressDialog(EmiReminderScreenActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Checks for null and for a dialog that is not showing, so a call before showProgressDialog or
     * a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
