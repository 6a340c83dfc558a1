// Stand-in for the outside starter (com.activation) of the url an activation schedules: it opens the url with a GET and drops the answer.
package com.activation;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

public class ActivationStarter {

    public static void start(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.getResponseCode();
        } catch (Exception ignored) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
