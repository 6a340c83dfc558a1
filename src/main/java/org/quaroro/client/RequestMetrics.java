/*
 * Collects timing and size figures for one request and is handed to MetricsListeners when it ends.
 * Client calls markStart, setUrl, setDnsTime, setConnectTime, recordResponse and setResponseTime
 * during the request, then finishTiming just before notifying. Stored values follow the code
 * rather than the names: getStatusCode returns the network type from markPrepare, bodyBytes holds
 * milliseconds between sent and received, and responseTime holds the response content length. Most
 * figures start at -1, meaning not measured.
 */
package org.quaroro.client;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import okhttp3.Response;

import org.common.android.net.NetworkTypeUtils;

public class RequestMetrics {

    private final Context context;
    private int networkType;

    private long dnsTime;
    private long connectTime = -1;
    private long responseTime = -1;
    private String url;
    private long headerTime = -1;
    private long bodyBytes = -1;
    private long receiveStart = -1;
    private long elapsedTime = -1;
    /**
     * Replaced with code_status by Client when the request finishes.
     */
    private String requestId = String.valueOf(0);
    /**
     * Kept whenever setSdkName receives null or empty text.
     */
    private String sdkName = "zeus";
    private long costTime = -1;
    private long totalCost = -1;
    private Throwable error;
    private long firstByteTime = -1;
    private int bodySize = -1;
    private String lodId;
    private long startElapsed = -1; // request start
    private long prepareWall = -1;
    private long startWall = -1; // request start

    public RequestMetrics(Context context) {
        this.context = context;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * Returns the network type captured by markPrepare, 0 before it runs.
     */
    public int getStatusCode() {
        return networkType;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        if (!TextUtils.isEmpty(sdkName)) {
            this.sdkName = sdkName;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        if (url != null) {
            bodySize = url.getBytes().length;
            if (url.contains("?"))
                this.url = url.substring(0, url.indexOf('?'));
            else
                this.url = url;
        }
    }

    /**
     * URL bytes plus the request body length from setConnectTime, each floored at 0, so unset -1
     * values add nothing.
     */
    public long getTotalBytes() {
        return Math.max(0, bodySize) + Math.max(0, connectTime);
    }

    /**
     * Replaces only a value still at 0 or -1, so the first positive length sticks.
     */
    public void setConnectTime(long connectTime) {
        if (this.connectTime <= 0)
            this.connectTime = connectTime;
    }

    /**
     * The monotonic stamp feeds elapsedTime and firstByteTime; the wall-clock stamp is kept
     * alongside.
     */
    public void markStart() {
        startElapsed =SystemClock.elapsedRealtime();
        startWall = System.currentTimeMillis();
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public String getLodId() {
        return lodId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getHeaderTime() {
        return headerTime;
    }

    public long getBodyBytes() {
        return bodyBytes;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * elapsedTime runs from markStart and totalCost from recordResponse; headerTime falls back to
     * now minus prepareWall when recordResponse never set it. markStart at elapsed 1000 and
     * finishing at 1450 gives elapsedTime 450.
     */
    public final void finishTiming() {
        if (startElapsed > 0)
            elapsedTime =SystemClock.elapsedRealtime() - startElapsed;
        if (receiveStart >= 0) {
            totalCost =SystemClock.elapsedRealtime() - receiveStart;
        }
        if (headerTime == -1 && prepareWall > 0) {
            headerTime = System.currentTimeMillis() - prepareWall;
        }
    }

    /**
     * firstByteTime is the monotonic gap since markStart, and stays -1 if markStart never ran.
     */
    public void markPrepare() {
        prepareWall = System.currentTimeMillis();
        if (startElapsed > 0)
            firstByteTime =SystemClock.elapsedRealtime() - startElapsed;
        networkType = NetworkTypeUtils.getNetworkType(context);
    }

    public long getFirstByteTime() {
        return firstByteTime;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long time) {
        this.costTime = time;
    }

    public long getDnsTime() {
        return dnsTime;
    }
    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    /**
     * Sent 5000, received 5120 and prepareWall 4900 give bodyBytes 120 and headerTime 100.
     * receiveStart starts the totalCost clock, and a non-empty lodId header replaces lodId.
     */
    public void recordResponse(Response response) {
        // bodyBytes is the difference between the response's sent and received times; headerTime is
        // measured from the sent time back to prepareWall.
        final long start = response.sentRequestAtMillis();
        final long end = response.receivedResponseAtMillis();
        bodyBytes = end - start;
        if (prepareWall > 0) {
            headerTime = start - prepareWall;
        }
        receiveStart =SystemClock.elapsedRealtime();
        String data = response.headers().get("lodId");
        if (!TextUtils.isEmpty(data)) {
            lodId = data;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
