// Stand-in for the InMobi ad SDK's asset store (outside code): downloads each bundle's assets into memory.
package com.inmobi.ads.cache;

import com.inmobi.ads.InMobiAdRequestStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AssetStore {
    private static final AssetStore instance = new AssetStore();
    final Map<String, byte[]> assets = new ConcurrentHashMap<>();

    public static AssetStore getInstance() {
        return instance;
    }

    public void addAssetBundle(final AssetBundle bundle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> failed = new HashSet<>();
                for (String url : bundle.urls) {
                    if (!assets.containsKey(url) && !fetch(url)) {
                        failed.add(url);
                    }
                }
                if (bundle.listener != null) {
                    if (!failed.isEmpty()) {
                        bundle.listener.onAssetFetchFailed(bundle.id, failed,
                                InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE);
                    }
                    bundle.listener.onAssetsReady(bundle.id, failed.isEmpty());
                }
            }
        }).start();
    }

    private boolean fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() >= 400) {
                return false;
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
            assets.put(url, out.toByteArray());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    int size() {
        return assets.size();
    }
}
