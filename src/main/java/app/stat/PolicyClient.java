/*
 * Fetches ad policy strings for the app's channel over HTTP and saves them in preferences.
 * fetchPolicy starts the request, and the callback's send method passes the response body to
 * parsePolicy. parsePolicy then writes both policies through the two save methods.
 */
package app.stat;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.channel.Channel;
import logging.Logger;
import http.HttpResponse;
import prefs.PrefHelper;
import remote.HttpClient;
import app.util.AppUtils;

public class PolicyClient {
    /**
     * Nothing is stored when the body is empty, when code is not 200 (a missing code reads as 0),
     * or when data is absent. Invalid JSON is caught and only printed.
     */
    private static void parsePolicy(Context context, String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            return;
        }

        Logger.log("SwitchClient", responseBody);
        try {
            JSONObject root = new JSONObject(responseBody);
            int code = root.optInt("code");
            if (code != 200) {
                return;
            }
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                // optString yields an empty string for a missing field, so a response that carries
                // only one policy still overwrites the other with an empty value.
                String huaweiAdPolicy = data.optString("huawei_ad_policy");
                String commonAdPolicy = data.optString("common_ad_policy");
                saveHuaweiAdPolicy(context, huaweiAdPolicy);
                saveCommonAdPolicy(context, commonAdPolicy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void fetchPolicy(final Context context) {
        String channel = AppUtils.getChannel(context);
        HttpClient.request(context, channel, new Channel() {
            @Override
            public void send(HttpResponse entity) throws IOException {
                String responseBody = entity.getBody();
                parsePolicy(context, responseBody);
            }

            // Only send handles the response; receive does nothing.
            @Override
            public void receive(HttpResponse entity) throws IOException {

            }
        });
    }

    /**
     * The two save methods differ only in their preference key: KEY_COMMON_AD_POLICY or
     * KEY_HUAWEI_AD_POLICY.
     */
    public static void saveCommonAdPolicy(Context context, String policy) {
        PrefHelper.putString(context, "KEY_COMMON_AD_POLICY", policy, true);
    }

    public static void saveHuaweiAdPolicy(Context context, String policy) {
        PrefHelper.putString(context, "KEY_HUAWEI_AD_POLICY", policy, true);
    }
}
