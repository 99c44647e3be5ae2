/*
 * Answers connectivity questions by asking the application's ConnectivityManager about the mobile
 * and Wi-Fi network types. It also reads the primary DNS server by running the getprop command.
 */
package no.dorvinix.teliodroid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class NetworkUtil {
    private static String tag = NetworkUtil.class.toString();

    /**
     * Returns the first line getprop prints for net.dns1, or null when the process cannot run or
     * prints nothing. Failures are printed, not thrown.
     */
    public static String getDnsServer() {
        String dnsServer = null;
        try {
            Process getprop = java.lang.Runtime.getRuntime().exec("getprop net.dns1");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(getprop.getInputStream()));
            dnsServer = reader.readLine();
            reader.close();
            getprop.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dnsServer;
    }

    private static boolean isNetworkConnected(int networkType) {
        boolean connected = false;

        TeliodroidApp application = TeliodroidApp.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);

        // A network type the device lacks has no NetworkInfo, and that counts as not connected.
        if (networkInfo != null) {
            connected = networkInfo.isConnected();
        }

        return connected;
    }

    public static boolean isAnyConnected() {
        // Mobile is asked first; Wi-Fi is queried only when mobile is not connected.
        return isNetworkConnected(ConnectivityManager.TYPE_MOBILE) || isNetworkConnected(ConnectivityManager.TYPE_WIFI);

    }

    public static boolean isMobileConnected() {
        return isNetworkConnected(ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifiConnected() {
        return isNetworkConnected(ConnectivityManager.TYPE_WIFI);
    }
}
