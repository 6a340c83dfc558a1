package org.zenlatec.analytics.biz.core.domain;

import java.util.List;

/**
 * Stored events picked for one upload: the ad SDK's ("StarkSDK") and the app modules', and which
 * of the two the trigger is after (source type 1: module events, 0: SDK events).
 */
public class EventBatch {
    private List<AppEvent> sdkEvents;
    private List<AppEvent> moduleEvents;
    private int sourceType;
    private int totalCount;

    public List<AppEvent> getSdkEvents() { return sdkEvents; }
    public void setSdkEvents(List<AppEvent> sdkEvents) { this.sdkEvents = sdkEvents; }
    public List<AppEvent> getModuleEvents() { return moduleEvents; }
    public void setModuleEvents(List<AppEvent> moduleEvents) { this.moduleEvents = moduleEvents; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }

    public int size() { return totalCount; }
    public int getType() { return sourceType; }
    public List<AppEvent> getPrimaryEvents() { return moduleEvents; }
    public List<AppEvent> getSecondaryEvents() { return sdkEvents; }
}
