package org.galvalor.stark.nativeads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.common.util.Utils;

/**
 * A network's ad with the static assets (texts and images) that the renderer binds. Each ad gets a
 * unique track key when it is made; report events and bodensee.NativeAdCache are keyed by it.
 */
public abstract class StaticNativeAd extends BaseNativeAd implements ClickHandler {

    private final String mTrackKey = String.valueOf(Utils.generateUniqueId());
    private String mTitle;
    private String mText;
    private String mCallToAction;
    private NativeImage mMainImage;
    private NativeImage mIconImage;
    private String mClickDestinationUrl;
    private String mAdChoiceIconClickThroughUrl;
    private Double mStarRating;
    private float mWeight;
    private long mExpireTime;
    private long mTimestamp;
    private Object mContentObject;
    private AdRequestParameters mRequestParameter;
    private String mAdId;
    private final Map<String, Object> mExtras = new HashMap<String, Object>();

    public String getTrackKey() {
        return mTrackKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public NativeImage getMainImage() {
        return mMainImage;
    }

    public void setMainImage(NativeImage mainImage) {
        mMainImage = mainImage;
    }

    public void setMainImageUrl(String url) {
        mMainImage = new NativeImage(url);
    }

    public NativeImage getIconImage() {
        return mIconImage;
    }

    public void setIconImage(NativeImage iconImage) {
        mIconImage = iconImage;
    }

    public void setIconImageUrl(String url) {
        mIconImage = new NativeImage(url);
    }

    public void setClickDestinationUrl(String url) {
        mClickDestinationUrl = url;
    }

    public void setAdChoiceIconClickThroughUrl(String url) {
        mAdChoiceIconClickThroughUrl = url;
    }

    public void setStarRating(@Nullable Double starRating) {
        mStarRating = starRating;
    }

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float weight) {
        mWeight = weight;
    }

    public void setExpireTime(long expireTime) {
        mExpireTime = expireTime;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * An ad without an expire time never expires.
     */
    public boolean isExpired() {
        return mExpireTime > 0 && System.currentTimeMillis() - mTimestamp > mExpireTime;
    }

    public Object getContentObject() {
        return mContentObject;
    }

    public void setContentObject(Object contentObject) {
        mContentObject = contentObject;
    }

    public AdRequestParameters getRequestParameter() {
        return mRequestParameter;
    }

    public void setRequestParameter(AdRequestParameters requestParameter) {
        mRequestParameter = requestParameter;
    }

    public String getPlacementId() {
        return mRequestParameter != null ? mRequestParameter.placementId : null;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public void addExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }

    @Override
    public boolean isBannerType() {
        return false;
    }

    /**
     * Called by ImpressionTracker once the ad's view has been shown.
     */
    public void recordImpression(@NonNull View view) {
    }

    @Override
    public void handleClick(@Nullable View view) {
    }

    @Override
    public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder) {
    }

    @Override
    public void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder, List<View> clickableViews) {
    }

    @Override
    public void clear(@NonNull View view) {
    }

    @Override
    public void destroy() {
    }
}
