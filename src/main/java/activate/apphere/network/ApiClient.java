/*
 * Builds the Retrofit client for the dealer API. The base URL is read from WebClientService at
 * call time, Gson handles JSON, and callbacks are posted to the main looper. getClient builds a
 * new client on each call, so a changed URL takes effect on the next request.
 */
package activate.apphere.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import activate.apphere.webutil.WebClientService;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Returns a fresh object on every call, and the context is not used.
     */
    public static ApiClient getInstance(Context context) {
        return new ApiClient();
    }

    /**
     * Callbacks run on the main thread, as Retrofit's Android platform gives on a device.
     */
    public Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(WebClientService.getWebServiceUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
