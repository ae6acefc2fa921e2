// Stand-in for the Audience Network NativeAdBase: loads always end in onError "no fill", so there is never ad content.
package com.facebook.ads;

/**
 * The media cache flag is ignored and content getters give null or false, whereas the SDK fills
 * them after a load.
 */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    private final String placementId;
    private AdListener listener;

    NativeAdBase(String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd() { AdError.postNoFill(this, () -> listener); }

    public void loadAd(MediaCacheFlag flag) { loadAd(); }

    public boolean isAdLoaded() { return false; }

    public boolean isAdInvalidated() { return false; }

    public void downloadMedia() {}

    public void unregisterView() {}

    public String getAdvertiserName() { return null; }

    public String getAdBodyText() { return null; }

    public String getAdSocialContext() { return null; }

    public String getAdCallToAction() { return null; }

    public String getSponsoredTranslation() { return null; }

    public boolean hasCallToAction() { return false; }

    public Object getAdIcon() { return null; }
}
