/*
 * Hook that receives each per-request OkHttp builder after the interceptor and DNS resolver are
 * added and before build.
 */
package org.quaroro.client;

import okhttp3.OkHttpClient;

public interface ClientConfigurer {

    void configure(OkHttpClient.Builder builder);

}
