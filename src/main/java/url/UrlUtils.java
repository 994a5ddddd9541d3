/*
 * Turns a map of parameters into a query string appended to a URL. appendAllParams first merges
 * two maps and then uses appendParams.
 */
package url;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {
    public static String appendParams(String url, HashMap<String, String> params) {
        if (params == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append('&');
        } else {
            sb.append('?');
        }
        // HashMap gives no fixed iteration order, so the order of the parameters is not set. Keys
        // and values are appended without URL encoding.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey().toString();
            // A null or empty value becomes "key=".
            String value = TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue();
            sb.append(key);
            sb.append('=');
            sb.append(value);
            sb.append('&');

        }
        // Removes the trailing separator. With an empty map, this deletes the "?" or "&" that was
        // just added, so the URL comes back unchanged.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Both maps are merged into a new map, and on duplicate keys the value from moreParams wins.
     */
    public static String appendAllParams(String url, HashMap<String, String> params, HashMap<String, String> moreParams) {
        HashMap<String, String> merged = new HashMap<>();
        if (params != null) {
            merged.putAll(params);
        }

        if (moreParams != null) {
            merged.putAll(moreParams);
        }
        // If both maps are null, the merged map is empty and the URL is returned unchanged.
        return appendParams(url, merged);
    }
}
