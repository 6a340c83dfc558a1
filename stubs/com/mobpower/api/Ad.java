// Stand-in for a MobPower ad: assets built from the placement id it was loaded for.
package com.mobpower.api;

public class Ad {
    private final String placementId;
    private final long id;

    public Ad(String placementId, long id) {
        this.placementId = placementId;
        this.id = id;
    }

    public String getTitle() {
        return "MobPower ad " + placementId;
    }

    public String getAdCoverImgUrl() {
        return "https://ads.mobpower.example/" + placementId + "/cover.png";
    }

    public String getIconUrl() {
        return "https://ads.mobpower.example/" + placementId + "/icon.png";
    }

    public String getCallToAction() {
        return "Install";
    }

    public long getId() {
        return id;
    }
}
