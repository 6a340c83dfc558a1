/*
 * Pairs an ad request with its network response and, when the response carries an error, maps the
 * network error code to an SDK request status. The status is set only in the constructor and only
 * for an errored response; a response without an error leaves status null, so callers must check
 * the response error first.
 */
package com.inmobi.ads;

import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.commons.core.network.NetworkResponse;

final class AdFetchResult {
    AdRequestData request;
    NetworkResponse networkResponse;
    InMobiAdRequestStatus status;

    public AdFetchResult(AdRequestData request, NetworkResponse response) {
        this.request = request;
        this.networkResponse = response;

        if (this.networkResponse.error != null) {
            switch (this.networkResponse.error.code) {
                case HTTP_GATEWAY_TIMEOUT:
                    this.status = new InMobiAdRequestStatus(StatusCode.REQUEST_TIMED_OUT);
                    break;

                case HTTP_INTERNAL_SERVER_ERROR:
                case HTTP_NOT_IMPLEMENTED:
                case HTTP_BAD_GATEWAY:
                case HTTP_SERVER_NOT_AVAILABLE:
                case HTTP_VERSION_NOT_SUPPORTED:
                    this.status = new InMobiAdRequestStatus(StatusCode.SERVER_ERROR);
                    break;

                case NETWORK_UNAVAILABLE_ERROR:
                    this.status = new InMobiAdRequestStatus(StatusCode.NETWORK_UNREACHABLE);
                    break;

                // A bad request is the only case that passes the server's message on, and only
                // when one is present; otherwise the status keeps its default text.
                case BAD_REQUEST:
                    this.status = new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID);
                    if (this.networkResponse.error.message != null) {
                        this.status.setCustomMessage(this.networkResponse.error.message);
                    }
                    break;

                case GDPR_COMPLIANCE_ENFORCED:
                    this.status = new InMobiAdRequestStatus(StatusCode.GDPR_COMPLIANCE_ENFORCED);
                    break;

                // Any error code not matched above falls back to an internal error, so an errored
                // response never leaves status null.
                default:
                    this.status = new InMobiAdRequestStatus(StatusCode.INTERNAL_ERROR);
                    break;
            }
        }
    }
}
