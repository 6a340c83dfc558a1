/*
 * Runs one HTTP request described by a RequestContract, either blocking through execute() or
 * asynchronously through enqueue(), and turns the response into a Result with a Parser. Every
 * instance derives its OkHttpClient from one lazily built shared client, adding the request as a
 * network interceptor and a DNS resolver that times lookups into this instance's RequestMetrics.
 * Both paths prepare the request the same way, pass non-error replies to handleResponse, and end
 * by handing the metrics to the registered MetricsListeners. Result code -2 marks an HTTP status
 * of 400 or more and -1 an exception; a cancelled flag is checked between steps and surfaces as
 * CanceledException.
 */
package org.quaroro.client;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.WorkerThread;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.common.android.net.NetworkTypeUtils;
import org.quaroro.client.parser.Parser;
import org.quaroro.client.util.SessionStats;
import org.quaroro.client.util.UserAgent;
import org.quaroro.client.base.RequestContract;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Client<T> {

    /**
     * Built by the first constructor call; its timeouts, redirect rules and hostname check are
     * inherited by each per-instance client made in buildClient.
     */
    private static OkHttpClient sharedClient;

    /**
     * Static, so listeners receive metrics from every Client; access is guarded by synchronizing
     * on the list itself.
     */
    private static final List<MetricsListener> listeners = new ArrayList<MetricsListener>();
    private boolean cancelled;
    private boolean retryEnabled;
    private final Context context;
    private RequestMetrics metrics;
    private Parser<T> parser;
    private ProgressObserver callback;
    private RequestContract request;
    private RequestCallback asyncCall;
    private OkHttpClient client;

    public Client(Context context, RequestContract request, Parser<T> parser) {
        this(context,request,parser,false);
    }

    public Client(Context context, RequestContract request, Parser<T> parser, boolean retryEnabled) {
        this(context,request,parser,retryEnabled,null);
    }

    /**
     * Wires the parser, request and metrics to one another, names the metrics after the request's
     * app id, then builds this instance's client; configurer may be null.
     */
    public Client(Context context, RequestContract request, Parser<T> parser, boolean retryEnabled, ClientConfigurer configurer) {
        this.context = context;
        this.retryEnabled = retryEnabled;
        this.parser = parser;
        this.request = request;
        this.metrics = new RequestMetrics(context);
        parser.setConfig(request);
        request.setCallback(this);
        request.setListener(metrics);
        metrics.setSdkName(request.getAppId());

        if(sharedClient == null) {
            // Connect, write and read timeouts are 10, 20 and 30 seconds, and redirects are
            // followed for both plain and TLS URLs.
            sharedClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .followSslRedirects(true)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Delegates to the platform's default HttpsURLConnection verifier for
                            // each host check.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    })
                    .followRedirects(true)
                    .build();
        }

        client = buildClient(this.request, metrics, configurer);
    }

    /**
     * Null is ignored, and a listener already in the list (by equals) is not added twice.
     */
    public static void addListener(MetricsListener listener) {
        if (listener == null) return;

        synchronized (listeners){
            if (!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    /**
     * Stops the timers first so listeners see final durations, then joins result.code and
     * result.status with an underscore as the request id, so code -2 with status 404 gives
     * "-2_404".
     */
    private static void notifyListeners(RequestMetrics metrics, Result<?> result) {
        metrics.finishTiming();
        metrics.setRequestId(result.code+"_"+result.status);
        synchronized (listeners) {
            for (MetricsListener listener : listeners) {
                listener.onMetrics(metrics);
            }
        }
    }

    /**
     * newBuilder keeps the shared client's settings; the request as network interceptor sees each
     * network exchange, and the resolver writes lookup time into this request's metrics. The
     * configurer runs last, so its changes apply on top of both.
     */
    static OkHttpClient buildClient(RequestContract request, RequestMetrics metrics, ClientConfigurer configurer) {
        OkHttpClient.Builder builder = sharedClient.newBuilder()
                .addNetworkInterceptor(request)
                .dns(new DnsResolver(metrics));
        if (configurer != null) configurer.configure(builder);
        return builder.build();
    }

    /**
     * Records the URL in metrics, forces a network fetch past any cache and replaces the
     * User-Agent, then lets the request write its body before reset, init and isActive run on the
     * same builder, so init sees the body already set.
     */
    private Request prepareRequest(RequestContract request) throws IOException {
        HttpUrl url = request.toUrl();
        metrics.setUrl(url.toString());
        Request.Builder builder = new Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .removeHeader("User-Agent")
                .header("User-Agent", UserAgent.userAgent());
        request.writeBody(builder);
        request.reset();
        request.init(context,builder);
        request.isActive();
        return builder.build();
    }

    /**
     * Blocking, meant for a worker thread. It returns a Result instead of throwing: an exception
     * becomes code -1 with the HTTP status, or 0 when no response exists.
     */
    @WorkerThread
    public Result<T> execute() {
        metrics.markStart();

        Result<T> result;
        Response response = null;
        // Both outcome branches below set this to false, so the loop body runs once.
        boolean retried = this.retryEnabled;
        boolean reported = false;
        do{
            try {
                checkCancelled();
                Request request = prepareRequest(this.request);
                checkCancelled();
                response = client.newCall(request).execute();
                if(response != null) {
                    int code = response.code();
                    // An error status is closed and returned as -2 without parsing; reported stays
                    // false, so the notify after the loop reports it.
                    if (isErrorCode(code)) {
                        result = new Result<T>(-2, code);
                        response.close();
                        break; // break do{} while (retried);
                    }
                }
                checkCancelled();
                // A null callback keeps handleResponse from firing callbacks; it closes the
                // response and notifies listeners itself, which is why reported is set.
                result = handleResponse(null, response);
                reported = true;
            } catch (Exception e) {
                // Status is 0 when the failure came before any response, such as a failed DNS
                // lookup.
                result = new Result<T>(-1, response != null ? response.code() : 0, e);
                metrics.setError(e);
            }

            if (result.code == -1) {
                retried = false;
            }else{
                retried = false;
            }
        } while (retried);

        // handleResponse reports what it returns; the other results are reported here.
        if(!reported) notifyListeners(metrics, result);


        return result;
    }

    /**
     * Captures the ProgressObserver set at this moment; a later setCallback does not reach the
     * call already started.
     */
    public void enqueue(final ResponseCallback<T> responseCallback) {
        metrics.markStart();
        asyncCall = new RequestCallback(context, request, callback, client, responseCallback, retryEnabled);
        asyncCall.start();
    }

    public ProgressObserver getCallback() {
        return callback;
    }

    public void setCallback(ProgressObserver callback) {
        this.callback = callback;
    }

    /**
     * Shared by both paths, with responseCallback null for execute(). Metrics are filled before
     * parsing: responseTime gets the body's content length, or -1 if unknown, and SessionStats
     * saves the URL with headerTime and bodyBytes.
     */
    Result<T> handleResponse(ResponseCallback<T> responseCallback, Response response) throws IOException {
        checkCancelled();
        ResponseBody body = response.body();
        if(body != null) {
            long contentLength = body.contentLength();
            metrics.setResponseTime(contentLength);
        }
        checkCancelled();
        metrics.recordResponse(response);

        SessionStats.saveSessionCounts(context,
                request.toUrl().toString(),
                metrics.getHeaderTime(),
                metrics.getBodyBytes());

        Result<T> result;
        final int code = response.code();
        // Same 400-or-more rule as execute(); the callback gets a ClientException naming the code.
        if (isErrorCode(code)) {
            result = new Result<T>(-2, code);
            if(responseCallback != null) responseCallback.onError(new ClientException("Response code is " + code));
        } else {
            checkCancelled();
            // The HTTP code is copied into status only when the parser returns a non-null result.
            result = parser.parse(response);
            if (result != null)
                result.status = code;

            if (responseCallback != null) responseCallback.onResult(result);
        }

        // Closed only after parsing, so the parser can still read the body.
        response.close();
        notifyListeners(metrics, result);
        return result;
    }

    private void checkCancelled() throws CanceledException {
        if(cancelled) throw new CanceledException();
    }

    /**
     * 404 and 500 count as errors; 2xx and 3xx codes do not.
     */
    static boolean isErrorCode(int code) {
        return code >= 400;
    }

    /**
     * Times each lookup on the monotonic clock and stores that duration; any failure, even one
     * that is not an IOException, is rethrown as UnknownHostException so it travels OkHttp's
     * IOException path.
     */
    static class DnsResolver implements Dns {

        private final RequestMetrics metrics;

        public DnsResolver(RequestMetrics metrics) {
            this.metrics = metrics;
        }

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                long startTime =SystemClock.elapsedRealtime();
                List<InetAddress> list = Dns.SYSTEM.lookup(hostname);
                metrics.setDnsTime(SystemClock.elapsedRealtime() - startTime);
                return list;
            } catch (Throwable throwable) {
                throw new UnknownHostException(throwable.getMessage());
            }
        }
    }

    /**
     * Drives one asynchronous call: start() prepares and enqueues, OkHttp then calls onResponse or
     * onFailure, and onFailure may run start() again as a retry.
     */
    private class RequestCallback implements Callback {

        private int retryCount;
        private boolean retryEnabled;
        private OkHttpClient client;
        private ProgressObserver observer;
        private ResponseCallback<T> responseCallback;
        private Context context;
        private RequestContract request;
        private Call activeCall;

        RequestCallback(Context context, RequestContract request, ProgressObserver observer, OkHttpClient client, ResponseCallback<T> responseCallback, boolean retryEnabled){
            this.responseCallback = responseCallback;
            this.client = client;
            this.retryEnabled = retryEnabled;
            this.context = context;
            this.request = request;
            this.observer = observer;
        }

        void start() {
            try {
                checkCancelled();
                Request request = prepareRequest(this.request);
                // A positive request body length goes to setConnectTime, which keeps only the
                // first positive value, so a retry does not overwrite it.
                RequestBody body = request.body();
                if(body != null) {
                    long length = body.contentLength();
                    if(length > 0) {
                        metrics.setConnectTime(length);
                    }
                }
                checkCancelled();
                activeCall = client.newCall(request);
                activeCall.enqueue(this);
            } catch (IOException e) {
                // Preparation errors, a cancel included, take the same failure path, with a null
                // Call.
                onFailure(null,e);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A retry needs retry enabled, retryCount below zero, an available network and a
            // failure that is not a cancel; the observer's onStart is signalled before start()
            // runs again.
            if (retryEnabled && retryCount < 0 && NetworkTypeUtils.isNetworkAvailable(context) && !(e instanceof CanceledException)) {
                ++retryCount;
                if(observer != null) observer.onStart(); // notify retry operation
                this.start();
                return;
            }

            // On final failure the caller hears first, then listeners get a Result of -1 with
            // status -1, so the request id becomes "-1_-1".
            if (responseCallback != null) responseCallback.onError(e);
            metrics.setError(e);
            notifyListeners(metrics, new Result<T>(-1, -1, e));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                handleResponse(responseCallback, response);
            } catch (IOException e){
                // Only a cancel is turned into a failure callback; any other I/O error propagates
                // to OkHttp.
                if (!(e instanceof CanceledException)) {
                    throw e;
                }
                onFailure(call,e);

            }
        }
    }
}
