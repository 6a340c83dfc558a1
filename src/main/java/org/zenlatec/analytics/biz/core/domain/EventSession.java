package org.zenlatec.analytics.biz.core.domain;

/**
 * An upload session (table t_s): the ids of the events sent together.
 */
public class EventSession {
    private long id;
    private String sessionToken;
    private String eventIds;
    private int retryCount;
    private long addTime;
    private int uploadType;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getSessionToken() { return sessionToken; }
    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }
    /** Comma-separated, as "1,2,3". */
    public String getEventIds() { return eventIds; }
    public void setEventIds(String eventIds) { this.eventIds = eventIds; }
    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
    public void setAddTime(long addTime) { this.addTime = addTime; }
    public void setUploadType(int uploadType) { this.uploadType = uploadType; }
}
