package url;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {
    public static String appendParams(String url, HashMap<String, String> headers) {
        // A null map returns the URL untouched. Keys and values are appended exactly as given.
        if (headers == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append('&');
        } else {
            sb.append('?');
        }
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey().toString();
            // Null or empty values become an empty string, giving "key=".
            String value = TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue().toString();
            sb.append(key);
            sb.append('=');
            sb.append(value);
            sb.append('&');

        }
        // This drops the trailing '&'. With an empty map it drops the separator just added, so the
        // URL comes back unchanged.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Both maps are merged into a new map, and on duplicate keys the value from params wins.
     */
    public static String appendAllParams(String url, HashMap<String, String> headers, HashMap<String, String> params) {
        HashMap<String, String> header = new HashMap<>();
        if (headers != null) {
            header.putAll(headers);
        }

        if (params != null) {
            header.putAll(params);
        }
        return appendParams(url, header);
    }
}
