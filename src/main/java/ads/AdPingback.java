/*
 * Builds a pingback URL for an ad event. The vendor, ad type and status set at construction become
 * request parameters, and UrlUtils.appendAllParams puts them onto a fixed endpoint together with
 * the device parameters from DeviceInfo.
 */
package ads;

import android.content.Context;

import device.DeviceInfo;
import url.UrlUtils;

import java.util.HashMap;

public class AdPingback {
    private String vendor;
    private String adType;
    private String adStatus;

    public AdPingback(String vendor, String adType, String adStatus) {
        this.vendor = vendor;
        this.adType = adType;
        this.adStatus = adStatus;
    }

    public String buildPingbackUrl(Context context) {
        String mainUrl = "http://www.ads-stats.example:8080/pingback/ads";
        HashMap<String, String> params = buildParams(context);
        HashMap<String, String> defaultParams = DeviceInfo.getDeviceParams(context);
        return UrlUtils.appendAllParams(mainUrl, params, defaultParams);
    }

    /**
     * A null field is still stored as a key with a null value, since HashMap allows both.
     */
    public HashMap<String, String> buildParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vendor", vendor);
        params.put("ad_type", adType);
        params.put("ad_status", adStatus);
        return params;
    }
}
