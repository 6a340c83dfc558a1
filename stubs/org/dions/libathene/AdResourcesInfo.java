// Stand-in for an Athene offer's creative: texts, icon and banner images.
package org.dions.libathene;

import java.util.ArrayList;
import java.util.List;

public class AdResourcesInfo {
    String title, description, calltoAction, iconUrl;
    final List<AdMaterialItemInfo> banners = new ArrayList<>();

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getCalltoAction() { return calltoAction; }
    public String getIconUrl() { return iconUrl; }
    public List<AdMaterialItemInfo> getBannerItemInfo() { return banners; }

    public static class AdMaterialItemInfo {
        final String content;

        AdMaterialItemInfo(String content) {
            this.content = content;
        }

        public String getContent() { return content; }
    }
}
