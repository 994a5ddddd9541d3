/*
 * Adapter for NetworkCallback in which every method has an empty body, so a subclass overrides
 * only the availability or status events it cares about.
 */
package network;

import com.selnonia.nettoolkit.NetworkStatus;

public abstract class NetworkListener implements NetworkCallback {

    /**
     * Ignored by default; nothing here derives a status from the availability flag.
     */
    @Override
    public void onAvailabilityChanged(boolean available) {

    }

    /**
     * network off
     */
    public void onStatusOff(NetworkStatus networkStatus) {

    }

    /**
     * wifi
     */
    public void onStatusWifi(NetworkStatus networkStatus) {

    }

    /**
     * mobile 2g
     */
    public void onStatusMobile2G(NetworkStatus networkStatus) {

    }

    /**
     * mobile 3g
     */
    public void onStatusMobile3G(NetworkStatus networkStatus) {

    }

    /**
     * mobile4g
     */
    public void onStatusMobile4G(NetworkStatus networkStatus) {

    }

    public void onStatusUnknown(NetworkStatus networkStatus) {

    }

    public void onStatusDisconnected(NetworkStatus networkStatus) {

    }

    public void onStatusChanged(NetworkStatus networkStatus) {
    }

    public void onStatusRestored(NetworkStatus networkStatus) {
    }
}
