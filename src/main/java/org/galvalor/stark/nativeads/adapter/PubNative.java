/*
 * Adapts a mediation network to the CustomEventNative contract. loadNativeAd splits a combined
 * placement string into a placement id and a token, reads weight and expiry from the local extras,
 * and hands them to an inner PubNativeAd. That object starts a PubnativeNetworkRequest and arms a
 * timeout on a Handler. Bad input is reported to the listener at once with
 * NETWORK_INVALID_PARAMETER. PubNativeAd binds the network's ad model to a StaticNativeViewHolder
 * in prepare, and the outer destroy forwards to it. isSupport lets callers check that the network
 * library is on the classpath before loading.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import net.pubnative.mediation.request.PubnativeNetworkRequest;
import net.pubnative.mediation.request.model.PubnativeAdModel;

import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;

public class PubNative extends CustomEventNative {
    private Context context;
    private PubNativeAd adapter;


    @Override
    protected CustomEventNative loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> adapterExtras) {
        this.context = context;
        // Every failure path calls onNativeAdFailed and still returns this, so the caller gets the
        // adapter back whether or not a request started.
        if (localExtras.containsKey("request_paramters")) {
            AdRequestParameters requestParameters = (AdRequestParameters) localExtras.get("request_paramters");
            if (null != requestParameters && !TextUtils.isEmpty(requestParameters.placementId)) {
                String placementId = "";
                String token = "";
                try {
                    // The placement string must be the placement and the token joined by an
                    // underscore: "abc_xyz" gives placementId "abc" and token "xyz". With no
                    // underscore, index 1 throws, the catch logs it and token stays empty, so the
                    // check below fails the load. Text after a second underscore is ignored.
                    placementId = requestParameters.placementId.split("_")[0];
                    token = requestParameters.placementId.split("_")[1];
                } catch (Exception e) {
                    Log.e("Stark.PubNative", " placement and token invalid", e);
                }
                if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(token)) {
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
                    return this;
                }
                // These casts unbox the extras directly, so the map must hold a Float under
                // network_weight and a Long under key_native_expire_time; a missing or differently
                // typed value throws here instead of reaching the listener.
                float weight = (float) localExtras.get("network_weight");
                long expireTime = (long) localExtras.get("key_native_expire_time");
                Log.d("Stark.PubNative", "placementId = " + placementId);
                Log.d("Stark.PubNative", "token = " + token);
                Log.d("Stark.PubNative", "weight = " + weight);
                Log.d("Stark.PubNative", "expireTime = " + expireTime);
                // The inner ad keeps the listener and is stored in the field so destroy can reach
                // it; startRequest both sends the request and starts the timeout.
                adapter = new PubNativeAd(context, placementId, token, requestParameters, weight, expireTime, customEventNativeListener);
                adapter.startRequest();
            } else {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
                return this;
            }
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_PARAMETER);
            return this;
        }

        return this;
    }

    @Override
    protected void destroy() {
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    protected boolean isSupport() {
        boolean support = false;
        try {
            // Class.forName throws ClassNotFoundException when the library is absent, and the
            // catch turns that into false.
            Class clazz = Class.forName("net.pubnative.mediation.request.model.PubnativeAdModel");
            Log.d("Stark.PubNative", "PubnativeAdModel support class" + clazz);
            if (clazz != null) {
                support = true;
            }
        } catch (Exception e) {
            Log.e("Stark.PubNative", "PubnativeAdModel not support", e);
        }
        return support;
    }

    /**
     * Holds one request's settings and, once a model is present, binds it to views; it implements
     * the request and model listener interfaces so the library can call back into it.
     */
    class PubNativeAd extends StaticNativeAd implements PubnativeNetworkRequest.Listener, PubnativeAdModel.Listener {
        private PubnativeNetworkRequest request;
        private PubnativeAdModel model;
        private String token;
        private float weight;
        private Handler handler;
        private CustomEventNativeListener listener;
        private NativeClickHandler clickHandler;
        private Context context;
        private boolean prepareIcon;
        private boolean prepareBanner;
        private AdRequestParameters requestParams;
        private String placementId;
        private long expireTime;
        private long timeoutMillis = 15 * 1000;   //default timeout 15s

        public PubNativeAd(Context context, @NonNull String placementId, @NonNull String token, @NonNull AdRequestParameters requestParameters, @NonNull float weight, @NonNull long expireTime, @NonNull CustomEventNativeListener listener) {
            this.context = context;
            this.requestParams = requestParameters;
            this.clickHandler = new NativeClickHandler(context);
            this.placementId = placementId;
            // A positive timeout from the request parameters replaces the 15 s default, e.g. 5000
            // gives a 5 s timeout; zero or negative keeps the default.
            if (requestParameters.timeout > 0) {
                this.timeoutMillis = requestParameters.timeout;
            }
            this.token = token;
            this.weight = weight;
            this.prepareBanner = requestParameters.prepareBanner;
            this.prepareIcon = requestParameters.prepareIcon;
            this.expireTime = expireTime;
            this.listener = listener;
            // new Handler() binds to the Looper of the constructing thread, so this must be built
            // on a thread that has a Looper, and the timeout runs on that thread.
            this.handler = new Handler();
            this.request = new PubnativeNetworkRequest();
        }

        public void startRequest() {
            this.request.start(context, token, placementId, this);
            // The timeout is armed after start returns, so it counts from the moment the request
            // was handed to the library.
            scheduleTimeout();
        }

        private void scheduleTimeout() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("Stark.PubNative", "timeout..");
                    // Clearing listener after reporting means the timeout reports failure at most
                    // once.
                    if (listener != null) {
                        listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMillis);
        }

        @Override
        public void destroy() {
            super.destroy();
        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder holder) {
            try {
                // Removes any click listener the shared handler set earlier on the root view, so
                // an earlier binding's listener doesn't stay attached.
                if (clickHandler != null && holder.mainView != null) {
                    clickHandler.clearOnClickListener(holder.mainView);
                }
                ImageView imageview = holder.mainImageView;
                // When a media container exists, its content is replaced with a fresh full-size
                // CENTER_CROP ImageView, and that view, not mainImageView, receives the banner.
                if (holder.mediaView != null) {
                    holder.mediaView.removeAllViews();
                    imageview = new ImageView(holder.mediaView.getContext());
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    holder.mediaView.addView(imageview);
                }
                // Binding happens only once a model is set. startTracking casts mainView to
                // ViewGroup, so a root that isn't a ViewGroup throws into the catch below, as does
                // any other binding error, leaving the views unbound without failing the caller.
                if (model != null) {
                    model.withTitle(holder.titleView)
                            .withDescription(holder.textView)
                            .withBanner(imageview)
                            .withIcon(holder.iconImageView)
                            .withCallToAction(holder.callToActionView)
                            .withAdvertisingDisclosureView(context, holder.adChoiceViewGroup)
                            .startTracking(context, (ViewGroup) holder.mainView);
                    model.setListener(this);
                }
            } catch (Exception e) {
                Log.e("Stark.PubNative", "prepare error" + e);
            }

        }

        @Override
        public void prepare(@NonNull StaticNativeViewHolder holder, List<View> clickableViews) {
            // The click view list reaches only the base class; the one-argument prepare then does
            // the view binding.
            super.prepare(holder, clickableViews);
            prepare(holder);
        }

        @Override
        public void clear(@NonNull View view) {
            // Besides the base cleanup, drops the click listener set on this view.
            super.clear(view);
            if (clickHandler != null) {
                clickHandler.clearOnClickListener(view);
            }
        }


    }
}
