/*
 * Loads a native ad through an AdLoaderManager and wraps each result in a RenderNativeAd with a
 * matching renderer. Results flow from the manager into LoaderListenerAdapter, which delivers one
 * ad to the render listener and then clears it, so setRenderListener must come before load for the
 * caller to receive the ad; with no listener set, the ad goes into the unit's cache. destroy
 * detaches from the manager and cancels its loads.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;

import org.galvalor.stark.common.StarkOptions;
import org.galvalor.stark.nativeads.cache.NativeAdCache;
import org.galvalor.stark.nativeads.Listener.NativeAdListener;
import org.galvalor.stark.nativeads.Listener.RenderNativeAdListener;
import org.galvalor.stark.nativeads.renderer.AdRendererRegistry;
import org.galvalor.stark.nativeads.renderer.NativeAdRenderer;
import org.galvalor.stark.nativeads.renderer.StaticNativeAdRenderer;

/**
 * Class to manage how we load ads
 */

class RenderingNativeAdLoader {
    private Context context;
    private AdLoaderParameters parameters;
    private AdRendererRegistry rendererRegistry;
    private RenderNativeAdListener renderListener;
    private LoaderListenerAdapter listener;
    private AdLoaderManager loader;

    /**
     * The adapter is registered on the manager here, so every manager result passes through it.
     */
    public RenderingNativeAdLoader(Context context, AdLoaderParameters parameters) {
        this.context = context;
        this.parameters = parameters;
        rendererRegistry = new AdRendererRegistry();

        listener = new LoaderListenerAdapter();
        loader = new AdLoaderManager(context, parameters);
        loader.setListener(listener);
    }

    /**
     * When AdLoadPermission refuses the unit (an empty unit id is checked if parameters are null),
     * the listener gets STARK_CLOSED and is cleared, and the manager never starts.
     */
    public void load() {
        if (!AdLoadPermission.isAdAllowed(parameters != null ? parameters.getUnitId() : "",
                StarkOptions.StarkAdType.TYPE_NATIVE)) {
            if (renderListener != null) {
                renderListener.onNativeFail(NativeErrorCode.STARK_CLOSED);
                renderListener = null;
            }
            return;
        }
        loader.startLoading();
    }


    public void registerRenderer(NativeAdRenderer renderer) {
        rendererRegistry.registerAdRenderer(renderer);
    }

    public void setRenderListener(RenderNativeAdListener renderListener) {
        this.renderListener = renderListener;
    }

    public boolean isLoading() {
        return loader.isLoading();
    }

    public void destroy() {
        if (loader != null) {
            loader.setListener(null);
            loader.cancelAll();
        }

        renderListener = null;
    }

    class LoaderListenerAdapter implements NativeAdListener {

        @Override
        public void onNativeLoad(NativeAd staticNativeAd) {
            final boolean hasData = staticNativeAd != null && staticNativeAd.getStaticNativeAd() != null;
            if (hasData) {

                StaticNativeAd nativeAd = staticNativeAd.getStaticNativeAd();
                // Uses the renderer registered for this ad if there is one, else a
                // StaticNativeAdRenderer built from the parameters' view binder.
                final NativeAdRenderer renderer = rendererRegistry.getRendererForAd(nativeAd);

                NativeAdRenderer nativeAdRenderer =
                        renderer != null ? renderer : new StaticNativeAdRenderer(parameters.getViewBinder());

                if (renderListener != null) {
                    renderListener.onNativeLoad(new RenderNativeAd(context, parameters.getUnitId(),
                            nativeAd, nativeAdRenderer));
                    // The render listener is cleared after one success, so later loads go to the
                    // cache unless it is set again.
                    renderListener = null;
                } else {
                    // Without a render listener (a preload), the ad waits in the cache for the unit.
                    NativeAdCache.getInstance().addAd(parameters.getUnitId(), staticNativeAd);
                }
            } else {
                // A null ad, or one without static data, is reported as UNSPECIFIED.
                onNativeFail(NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            // Unlike a successful load, a failure leaves the render listener set, so it can still
            // receive a later result.
            if (renderListener != null) {
                renderListener.onNativeFail(errorCode);
            }
        }
    }
}
