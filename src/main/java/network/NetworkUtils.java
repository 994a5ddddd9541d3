/*
 * Finds a connected network and classifies it as a NetworkStatus. getNetworkStatus calls
 * getActiveNetworkInfo, which returns the active network only if it is connected. Otherwise it
 * falls back to getConnectedNetworkInfo, which scans all networks. Any exception is printed and
 * turned into null, which getNetworkStatus reports as OFF.
 */
package network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.selnonia.nettoolkit.NetworkStatus;

public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return null;
            }
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // A disconnected active network is not returned; the fallback may still find another
            // network that is connected.
            if (networkInfo != null && networkInfo.isConnected()) {
                return networkInfo;
            }
            return getConnectedNetworkInfo(connectivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static NetworkInfo getConnectedNetworkInfo(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return null;
        }
        try {
            // Below M the first connected entry from getAllNetworkInfo wins, with no VPN
            // filtering.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null && networkInfos.length > 0) {
                    for (NetworkInfo info : networkInfos) {
                        if (info != null && info.isConnected()) {
                            return info;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//高版本，过滤掉 VPN Transport的network
                Network[] allNetworks = connectivityManager.getAllNetworks();
                if (allNetworks != null && allNetworks.length > 0) {
                    for (Network network : allNetworks) {
                        NetworkCapabilities capabilities = connectivityManager
                                .getNetworkCapabilities(network);
                        // On M and above a network must lack the VPN transport, be connected and
                        // have the internet capability; the first one in getAllNetworks order that
                        // passes is returned.
                        if (capabilities != null && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (networkInfo != null
                                    && networkInfo.isConnected()
                                    && capabilities
                                    .hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                return networkInfo;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            // OFF covers a null context, a missing connectivity service, no connected network and
            // any exception during the lookup.
            return NetworkStatus.OFF;
        }
        // Every type other than Wi-Fi, not only cellular, is classified from the telephony network
        // type.
        if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
            return NetworkStatus.WIFI;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            // Only GPRS, EDGE and CDMA count as 2G, and only LTE counts as 4G; every other value,
            // including NETWORK_TYPE_UNKNOWN, falls through to MOBILE_3G.
            if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                    || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkType == TelephonyManager.NETWORK_TYPE_CDMA) {
                return NetworkStatus.MOBILE_2G;
            } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                return NetworkStatus.MOBILE_4G;
            } else {
                return NetworkStatus.MOBILE_3G;
            }
        }
    }

    public static void printNetworkInfo(NetworkInfo info) {
    }
}
