// Stand-in for the AVID library's script download (outside code): an HTTP GET of the script, reported to the listener.
package com.norlerio.avid.library.core;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ScriptLoader extends AsyncTask<String, Void, String> {
    private ScriptListener listener;

    public void setListener(ScriptListener listener) {
        this.listener = listener;
    }

    /** The script text, or null when the download fails. */
    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            AvidBridge.logException("Script download failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String script) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(script)) {
            listener.onScriptError();
        } else {
            listener.onScriptLoaded(script);
        }
    }
}
