/*
 * Starts a new BatchNativeAdsLoader for each loadAds call, all sharing this manager's context and
 * parameters object. Loaders are held through weak references, so the manager does not keep them
 * alive. Listener changes and cancellation fan out to every loader still reachable.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.common.StarkOptions;
import org.galvalor.stark.nativeads.Listener.NativeAdsListener;

class BatchNativeAdsLoaderManager {
    private AdLoaderParameters parameters;
    private Context context;
    private NativeAdsListener listener;
    /**
     * Entries whose loader has been garbage collected remain in the list until cancel clears it.
     */
    private List<WeakReference<BatchNativeAdsLoader>> loaders = null;

    public BatchNativeAdsLoaderManager(Context context, AdLoaderParameters parameters) {
        this.context = context;
        this.parameters = parameters;
        loaders = new ArrayList<>();
    }

    public void loadAds(int adCount) {
        String unitId = parameters != null ? parameters.getUnitId() : "";
        // The permission check runs before any loader exists; a blocked call notifies STARK_CLOSED
        // and clears the listener, so later loaders start without one until setListener is called
        // again.
        if (!AdLoadPermission.isAdAllowed(unitId, StarkOptions.StarkAdType.TYPE_NATIVE)) {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.STARK_CLOSED);
                listener = null;
            }
            return;
        }
        BatchNativeAdsLoader loader = new BatchNativeAdsLoader(context, parameters);
        // The listener must be attached before loadAds, because loadAds can notify synchronously
        // on connectivity errors or a full cache hit.
        loader.setListener(listener);
        loader.loadAds(adCount);
        loaders.add(new WeakReference<>(loader));
    }

    /**
     * True if any loader that is still reachable has a network request in progress.
     */
    public boolean isLoading() {
        if (loaders != null && !loaders.isEmpty()) {
            int length = loaders.size();
            for (int i = 0; i < length; i++) {
                WeakReference<BatchNativeAdsLoader> loaderRef = loaders.get(i);
                if (loaderRef != null && loaderRef.get() != null && loaderRef.get().isLoading()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(NativeAdsListener listener) {
        this.listener = listener;
        // The new listener also goes to every reachable loader, including ones started earlier.
        if (loaders != null && !loaders.isEmpty()) {
            int length = loaders.size();
            for (int i = 0; i < length; i++) {
                WeakReference<BatchNativeAdsLoader> loaderRef = loaders.get(i);
                if (loaderRef != null && loaderRef.get() != null) {
                    loaderRef.get().setListener(listener);
                }
            }
        }
    }

    public void cancel() {
        listener = null;
        if (loaders != null && !loaders.isEmpty()) {
            int length = loaders.size();
            for (int i = 0; i < length; i++) {
                WeakReference<BatchNativeAdsLoader> loaderRef = loaders.get(i);
                if (loaderRef != null && loaderRef.get() != null) {
                    loaderRef.get().cancel();
                }
            }
            // Cleared after cancelling, although callbacks still pending in cancelled loaders can
            // add their ads to the cache.
            loaders.clear();
        }
    }
}
