// Stand-in for one Zurich (union) offer.
package org.dions.zurich;

public class AdvertisingItem extends AppDownloadInfo {
    public String adId;
    public String label;
    public String description;
    public String extra;
    public String bannerUrl;
    public String iconUrl;
    public String downloadUrl;
    public String impressionUrl;
    public String clickUrl;
    public String tags;
    public int action;
}
