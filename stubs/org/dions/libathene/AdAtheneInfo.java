// Stand-in for one Athene offer: ids, urls, tracking lists and its creatives.
package org.dions.libathene;

import java.util.ArrayList;
import java.util.List;

public class AdAtheneInfo {
    String adId, packageName, downloadUrl, clickUrl, sourceType, contentType, tags;
    long expireMillis;
    final List<AdResourcesInfo> resources = new ArrayList<>();
    final List<String> impressionTracking = new ArrayList<>();
    final List<String> clickTracking = new ArrayList<>();

    /** True once the offer is older than its lifetime, counted from the list's fetch time. */
    public boolean isExpired(long timestamp) {
        long age = System.currentTimeMillis() - timestamp;
        return age < 0 || age > expireMillis;
    }

    public String getAdId() { return adId; }
    public List<AdResourcesInfo> getResourcesItems() { return resources; }
    public String getPackageName() { return packageName; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getClickUrl() { return clickUrl; }
    public String getSourceType() { return sourceType; }
    public String getContentType() { return contentType; }
    public String getTags() { return tags; }
    public List<String> getImpressionTacking() { return impressionTracking; }
    public List<String> getClickTracking() { return clickTracking; }
}
