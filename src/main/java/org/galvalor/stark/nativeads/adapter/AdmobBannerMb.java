/*
 * Turns an AdMob banner AdView into a StaticNativeAd so the native-ad pipeline can load, show and
 * report it. loadBanner reads the request parameters, weight and expire time from localExtras,
 * builds an AdmobBannerAd and starts its request. The inner ad reports the request, loads the
 * AdView and arms a timeout on its Handler. The AdListener and the timeout runnable both answer
 * the same listener, and whichever reports a failure first nulls it so the other cannot call it
 * again. prepare then moves the AdView into the holder's adChoiceViewGroup and registers that
 * group for impression tracking.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.bodensee.EventLogger;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdFillEvent;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.CustomEventNative;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

public class AdmobBannerMb extends CustomEventNative {

  /**
   * Holds the ad from the most recent loadBanner call so destroy can release its AdView and
   * pending timeout.
   */
  private AdmobBannerAd bannerAd;

  @Override
  protected CustomEventNative loadNativeAd(@NonNull final Context context,
                                           @NonNull final CustomEventNativeListener customEventNativeListener,
                                           @NonNull final Map<String, Object> localExtras,
                                           @NonNull final Map<String, String> serverExtras) {
    return loadBanner(context, customEventNativeListener, localExtras, serverExtras);
  }

  protected AdmobBannerMb loadBanner(@NonNull final Context context,
                                     @NonNull final CustomEventNativeListener customEventNativeListener,
                                     @NonNull final Map<String, Object> localExtras,
                                     @NonNull final Map<String, String> serverExtras) {
    // Without request_paramters the load fails at once with UNSPECIFIED, and no ad object or
    // timeout is created.
    if (localExtras.containsKey("request_paramters")) {
      AdRequestParameters adRequestParameters = (AdRequestParameters) localExtras.get("request_paramters");
      // These keys must be present whenever request_paramters is, because casting a missing value
      // to float or long throws NullPointerException while unboxing.
      float weight = (float) localExtras.get("network_weight");
      long expireTime = (long) localExtras.get("key_native_expire_time");
      bannerAd = new AdmobBannerAd(context, adRequestParameters, weight, expireTime, customEventNativeListener);
      // The base class's personalization flag decides whether requestAd adds the non-personalized
      // extras bundle.
      bannerAd.requestAd(isPersonalizedAdEnable());
    } else {
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
    }
    // Returns this on both paths so the caller keeps an object whose destroy can reach bannerAd.
    return this;
  }

  @Override
  protected void destroy() {
    if (bannerAd != null) {
      bannerAd.destroy();
    }
  }

  @Override
  protected boolean isSupport() {
    try {
      // Class.forName throws when either Google Mobile Ads class is absent, so the catch below is
      // the path that returns false.
      Class adViewClass = Class.forName("com.google.android.gms.ads.AdView");
      Class adRequestClass = Class.forName("com.google.android.gms.ads.AdRequest");
      Log.d("Stark.AdmobBanner", "AdmobBanner support class" + adViewClass);
      if (adViewClass != null && adRequestClass != null) {
        return true;
      }
    } catch (Exception e) {
      Log.e("Stark.AdmobBanner", "AdmobBanner not support", e);
    }
    return false;
  }

  static class AdmobBannerAd extends StaticNativeAd {
    @NonNull
    private Context appContext;
    @NonNull
    private AdRequestParameters requestParameter;
    @NonNull
    private String adUnitId;

    @NonNull
    private CustomEventNativeListener listener;
    /**
     * The 15 second default is overwritten in the constructor by the request's timeout, in
     * milliseconds.
     */
    @NonNull
    private long timeoutDuration = 15 * 1000;
    private NativeClickHandler clickHandler;
    /**
     * Created with the constructing thread's Looper; it carries only the timeout, so
     * removeCallbacksAndMessages(null) cancels exactly that.
     */
    private Handler handler = new Handler();
    private AdView adView;
    private ViewGroup adChoiceContainer;
    private StaticNativeViewHolder holder;

    /**
     * Set once the timeout fires, so later fill reports are recorded as NETWORK_TIMEOUT.
     */
    private boolean timedOut;
    /**
     * Guards the failure and timeout callbacks against running after destroy.
     */
    private boolean destroyed;
    private ImpressionTracker impressionTracker;


    AdmobBannerAd(@NonNull Context context,
                  @NonNull AdRequestParameters adRequestParameters, @NonNull float weight, @NonNull long expireTime,
                  @NonNull CustomEventNativeListener customEventNativeListener) {
      // The AdView and click handler are built on the application context rather than the caller's
      // context.
      appContext = context.getApplicationContext();
      requestParameter = adRequestParameters;
      adUnitId = adRequestParameters.placementId;
      timeoutDuration = adRequestParameters.timeout;
      listener = customEventNativeListener;
      clickHandler = new NativeClickHandler(appContext);
      adView = new AdView(appContext);
      adView.setAdSize(AdSize.BANNER);
      adView.setAdUnitId(adUnitId);
      setWeight(weight);
      setExpireTime(expireTime);
      // The listener is attached before requestAd can run, so no load callback is missed.
      bindAdListener(adView);
    }

    @Override
    public void destroy() {
      if (adView != null) {
        // Detaching the listener before destroying the AdView stops SDK callbacks from reaching
        // this object afterwards.
        adView.setAdListener(null);
        adView.destroy();
      }
      if (adChoiceContainer != null) {
        adChoiceContainer.removeAllViews();
        adChoiceContainer = null;
      }
      // Cancels any pending timeout so it cannot fire after destroy.
      handler.removeCallbacksAndMessages(null);

      destroyed = true;
      listener = null;
    }


    /**
     * Logs the request event, loads the AdView, clears the destroyed flag and then starts the
     * timeout countdown.
     */
    public void requestAd(boolean isPersonalizedAdEnable) {
      //Report Adrequest
      EventLogger.reportAdEvent(appContext, requestParameter, CustomEventType.ADMOB_BANNER_MB.mId);
      AdRequest.Builder builder = new AdRequest.Builder();
      if (!isPersonalizedAdEnable) {
        Bundle bundle = new Bundle();
        // 如果这次请求是非个人化广告请求，请添加以下内容
        bundle.putString("npa", "1");
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
      }
      Log.d("Stark.Admob.BannerAd", "isPersonalizedAdEnable = " + isPersonalizedAdEnable);
      if (adView != null) {
        adView.loadAd(builder.build());
      }

      destroyed = false;
      // The timeout starts only after loadAd is called, so it measures from the request.
      scheduleTimeout();
    }

    void bindAdListener(AdView adView) {
      adView.setAdListener(new AdListener() {


        @Override
        public void onAdClosed() {
          super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);

          if (destroyed) {
            return;
          }
          // A load failure cancels the pending timeout so only one failure is reported to the
          // listener.
          handler.removeCallbacksAndMessages(null);

          NativeErrorCode nativeErrorCode = NativeErrorCode.UNSPECIFIED;
          // Maps the SDK's integer error codes 0 to 3 onto NativeErrorCode values; any other code
          // stays UNSPECIFIED.
          switch (errorCode) {
            case 0:
              nativeErrorCode = NativeErrorCode.INTERNAL_ERROR;
              break;
            case 1:
              nativeErrorCode = NativeErrorCode.CONNECTION_ERROR;
              break;
            case 2:
              nativeErrorCode = NativeErrorCode.NETWORK_INVALID_REQUEST;
              break;
            case 3:
              nativeErrorCode = NativeErrorCode.NETWORK_NO_FILL;
              break;
          }
          // A count of 0 marks a failed fill. If the timeout already fired, reportFailure rewrites
          // the code to NETWORK_TIMEOUT.
          reportFailure(0, nativeErrorCode);

          // The listener is null here if the timeout already failed the request, so only the fill
          // event is recorded.
          if (listener != null) {
            listener.onNativeAdFailed(nativeErrorCode);
            listener = null;
          }
        }

        @Override
        public void onAdLeftApplication() {
          super.onAdLeftApplication();
          // Leaving the app, usually through a click on the banner, is reported as an ad click.
          notifyAdClicked();
        }

        @Override
        public void onAdOpened() {
          super.onAdOpened();
        }

        // Stamps the ad's type, time and parameters and hands it to the listener as a one-element
        // list. A load that arrives after the timeout still files a fill report: timedOut turns
        // RESULT_0K into NETWORK_TIMEOUT with "RESULT_0K".code as its message, and the null
        // listener is skipped.
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          List<StaticNativeAd> staticNativeAdList = new ArrayList<>();
          setCustomEventType(CustomEventType.ADMOB_BANNER_MB);
          setTimestamp(System.currentTimeMillis());
          setRequestParameter(requestParameter);
          staticNativeAdList.add(AdmobBannerAd.this);
          reportFailure(0, NativeErrorCode.RESULT_0K);
          if (listener != null) {
            listener.onNativeAdLoaded(staticNativeAdList);
          }
          // Cancels the timeout after a successful load so it cannot fail an ad that was already
          // delivered.
          handler.removeCallbacksAndMessages(null);
        }
      });
    }

    private void scheduleTimeout() {
      // Clearing first keeps at most one timeout pending when requestAd is called again.
      handler.removeCallbacksAndMessages(null);

      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          Log.d("Stark.Admob.BannerAd", "onTimeout");
          if (destroyed) {
            return;
          }
          timedOut = true;
          if (listener != null) {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
            listener = null;
          }
        }
      }, timeoutDuration);

      Log.d("Stark.Admob.BannerAd", "mTimeoutDuration = " + timeoutDuration);
    }

    /**
     * Used for successes and failures alike. The first argument becomes the fill count, and a
     * timed-out request keeps the real code only as the message.
     */
    private void reportFailure(int clickPos, NativeErrorCode nativeErrorCode) {
      String message = null;
      if (timedOut) {
        message = nativeErrorCode.code;
        nativeErrorCode = NativeErrorCode.NETWORK_TIMEOUT;
      }
      //Report Adfill
      ReportQueue.add(appContext, new AdFillEvent(getTrackKey())
              .withFillInfo(requestParameter, CustomEventType.ADMOB_BANNER_MB.mId, nativeErrorCode, message)
              .withFillCount(clickPos).withStyle("2"));
    }


    @Override
    public void recordImpression(@NonNull final View view) {
      // Called through the ImpressionTracker that prepare registers with this ad. It notifies the
      // base class and then queues the show report with style "2".
      notifyAdImpressed();
      //Report Adshow
      ReportQueue.add(appContext, new AdRequestEvent(getTrackKey())
              .withRequestInfo(requestParameter, CustomEventType.ADMOB_BANNER_MB.mId, "")
              .withStyle("2"));
    }


    @Override
    public void recordClick() {
      //Report Adclick
      ReportQueue.add(appContext, new AdShowEvent(getTrackKey())
              .withAdInfo(requestParameter, "", CustomEventType.ADMOB_BANNER_MB.mId)
              .withStyle("2"));
    }


    @Override
    public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder) {
      Log.d("Stark.Admob.BannerAd", "prepare: ");
      try {
        if (clickHandler != null && staticNativeViewHolder.mainView != null) {
          // Removes the click handler's listener from the main view, since clicks are taken from
          // the AdView through onAdLeftApplication.
          clickHandler.clearOnClickListener(staticNativeViewHolder.mainView);
        }
        holder = staticNativeViewHolder;
        // The banner is mounted only when adChoiceViewGroup is a FrameLayout. Any other holder
        // gets impression tracking but no AdView.
        if (holder.adChoiceViewGroup != null && holder.adChoiceViewGroup instanceof FrameLayout) {
          adChoiceContainer = holder.adChoiceViewGroup;
          adChoiceContainer.removeAllViews();
          if (adChoiceContainer.getChildCount() == 0) {
            try {
              if (adView != null) {
                // A View may have only one parent, so the AdView's previous container is emptied
                // before addView; otherwise addView would throw IllegalStateException.
                ViewGroup parentView = (ViewGroup) adView.getParent();
                if (parentView != null) {
                  parentView.removeAllViews();
                }
                adChoiceContainer.addView(adView);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        // The tracker is built once, on the first holder's main view, and reused by later prepare
        // calls.
        if (impressionTracker == null) {
          impressionTracker = new ImpressionTracker(holder.mainView);
        }
        if (holder.adChoiceViewGroup != null) {
          impressionTracker.addView(holder.adChoiceViewGroup, this);
        }
      } catch (Exception e) {
        Log.e("Stark.Admob.BannerAd", "prepare error", e);
      }

    }

    @Override
    public void prepare(@NonNull StaticNativeViewHolder holder, List<View> clickableViewList) {
      // The clickable view list is not used, because the banner handles its own clicks.
      prepare(holder);
    }

    @Override
    public void clear(@NonNull View view) {
      holder = null;
      // Empties the given view when it is a ViewGroup; otherwise it falls back to emptying the
      // container that holds the AdView.
      if (view != null && view instanceof ViewGroup) {
        ((ViewGroup) view).removeAllViews();
      } else if (adChoiceContainer != null && adChoiceContainer instanceof ViewGroup) {
        adChoiceContainer.removeAllViews();
      }
    }

    @Override
    public boolean isBannerType() {
      // Marks this ad as a banner so callers can treat it differently from image-and-text native
      // ads.
      return true;
    }
  }

}
