/*
 * Creates and tracks native ad loaders for one set of loader parameters. startLoading first asks
 * AdLoadPermission. It then either builds a loader at once or lets the StarkSDKSub hook pick a
 * source strategy, which AdSourceStrategy applies before the loader is built. The constructor
 * fixes which loader kind is used (waterfall, parallel or serial) from the native ad options.
 * Started loaders are held only through WeakReferences, and setListener, isLoading and cancelAll
 * fan out to every loader still reachable.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.common.AdSourceStrategy;
import org.galvalor.stark.common.StarkOptions;
import org.galvalor.stark.common.StarkSDK;
import org.galvalor.stark.common.StarkSDKSub;
import org.galvalor.stark.nativeads.Listener.NativeAdListener;

class AdLoaderManager {
    /**
     * Weak references do not keep loaders alive by themselves; a collected loader is simply
     * skipped by the loops below.
     */
    private List<WeakReference<NativeAdAdapter>> loaders = null;
    private Context context;
    private AdLoaderParameters adLoaderParameters;
    private NativeAdListener listener;
    private boolean parallelRequest;
    private boolean waterfallRequest;

    public AdLoaderManager(Context context, AdLoaderParameters adLoaderParameters) {
        this.context = context;
        this.adLoaderParameters = adLoaderParameters;
        this.loaders = new ArrayList<>();
        //广告请求策略
        parallelRequest = adLoaderParameters.getNativeAdOptions().isParallelRequest();
        // Waterfall needs both the option and a non-empty waterflow list, and createAndLoad checks
        // it before parallel, so with both flags true a WaterfallNativeAdLoader is built.
        waterfallRequest = adLoaderParameters.getNativeAdOptions().isEnableWaterfallRequest()
                && !adLoaderParameters.getWaterflowList().isEmpty();
    }

    public void startLoading() {

        // An empty unit id is passed when there are no parameters. A refused load creates no
        // loader.
        if (!AdLoadPermission.isAdAllowed(adLoaderParameters != null ? adLoaderParameters.getUnitId() : "",
                StarkOptions.StarkAdType.TYPE_NATIVE)) {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.STARK_CLOSED);
                // The listener gets STARK_CLOSED once and is dropped, so a later startLoading
                // cannot report to it without a new setListener.
                listener = null;
            }
            return;
        }

        // On the sort path nothing is loaded here; loading starts only when the hook calls
        // forSortLoadNativeAd, which runs changeStrategy.
        if (adLoaderParameters.isRequestAdSort()) {
            if (StarkSDK.getStarkOptions() != null && StarkSDK.getStarkOptions().shouldStarkSDKSub() != null) {
                StarkSDK.getStarkOptions().shouldStarkSDKSub().forLoadAdHandle(adLoaderParameters, new StarkSDKSub.AdSortSub() {
                    @Override
                    public void forSortLoadNativeAd(String strategy) {
                        changeStrategy(strategy);
                    }
                });
            }
        } else {
            createAndLoad();
        }
    }

    private void changeStrategy(String strategy) {
        //在这里切换广告请求策略
        AdSourceStrategy.forNativeAdByStrategy(adLoaderParameters.getLoaderParameterBuilder(), strategy, adLoaderParameters.getTimeout());
        createAndLoad();
    }

    private void createAndLoad() {
        NativeAdAdapter nativeAdLoader;
        //加载一个实例支持并发和串行加载
        if (waterfallRequest) {
            nativeAdLoader = new WaterfallNativeAdLoader(context, adLoaderParameters);
        } else if (parallelRequest) {
            nativeAdLoader = new ParallelSingleNativeAdLoader(context, adLoaderParameters);
        } else {
            nativeAdLoader = new SerialSingleNativeAdLoader(context, adLoaderParameters);
        }
        // Registering the loader before it starts lets isLoading and cancelAll see it even if it
        // calls back synchronously.
        loaders.add(new WeakReference<>(nativeAdLoader));
        nativeAdLoader.setListener(listener);
        // In SerialSingleNativeAdLoader, handleClick is what starts the request: cache lookup
        // first, then the first network.
        nativeAdLoader.handleClick();
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
        if (loaders != null && !loaders.isEmpty()) {
            // Each loop caches the size once; the list is only changed by createAndLoad and
            // cancelAll.
            for (int i = 0, len = loaders.size(); i < len; i++) {
                WeakReference<NativeAdAdapter> nativeAdLoaderWeakReference = loaders.get(i);
                if (nativeAdLoaderWeakReference != null && nativeAdLoaderWeakReference.get() != null) {
                    nativeAdLoaderWeakReference.get().setListener(listener);
                }
            }
        }
    }

    public boolean isLoading() {
        if (loaders != null && !loaders.isEmpty()) {
            for (int i = 0, len = loaders.size(); i < len; i++) {
                WeakReference<NativeAdAdapter> nativeAdLoaderWeakReference = loaders.get(i);
                if (nativeAdLoaderWeakReference != null && nativeAdLoaderWeakReference.get() != null) {
                    // For the serial loader isValid returns its loading flag, so this is true
                    // while any reachable loader is still mid-request.
                    boolean isValid = nativeAdLoaderWeakReference.get().isValid();
                    if (isValid) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    public void cancelAll() {
        if (loaders != null && !loaders.isEmpty()) {
            for (int i = 0, len = loaders.size(); i < len; i++) {
                WeakReference<NativeAdAdapter> nativeAdLoaderWeakReference = loaders.get(i);
                if (nativeAdLoaderWeakReference != null && nativeAdLoaderWeakReference.get() != null) {
                    // For the serial loader trackImpression acts as a cancel: it reports
                    // LOADER_CANCEL if mid-load, marks itself cancelled and drops its listener, so
                    // late ads go to the cache.
                    nativeAdLoaderWeakReference.get().trackImpression();
                }
            }
        }
        // After this the manager holds no loaders and no listener, so isLoading returns false
        // until startLoading runs again.
        loaders.clear();
        listener = null;
    }
}
