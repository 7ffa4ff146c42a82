package activate.apphere.webutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which back end the app talks to, and the checks the screens share.
 */
public class WebClientService {

    /** In E1 mode the reminder screen picks its layout by the web-service URL and fetches the dealer. */
    public static boolean isItForE1 = false;
    public static String webServiceUrl = "http://client-two.example/client-two-ws-v1.0/";

    public static String getWebServiceUrl() {
        return webServiceUrl;
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNull(String value) {
        return value == null || value.trim().isEmpty();
    }
}
