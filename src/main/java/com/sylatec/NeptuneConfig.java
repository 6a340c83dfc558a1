/*
 * Configuration for the Neptune library, built around an app id. a() supplies a NeptuneEventBridge
 * that forwards its events to analytics, b() returns AppApplication.APP_ID, c() gives fixed server
 * hosts and paths, and d() returns no map.
 */
package com.sylatec;

import java.util.Map;

import org.welmero.NeptuneBaseConfig;
import org.welmero.bean.ServerConfig;
import org.welmero.event.EventListener;

class NeptuneConfig extends NeptuneBaseConfig {
    final AppApplication application;

    NeptuneConfig(AppApplication application, String appId) {
        super(appId);
        this.application = application;
    }

    @Override
    protected EventListener a() {
        return new NeptuneEventBridge(this);
    }

    // app id
    @Override
    public String b() {
        return AppApplication.APP_ID;
    }

    // 服务端地址
    @Override
    public ServerConfig c() {
        return new ServerConfig("http://r.appvendor.example",
                "http://u.appvendor.example", "/v1/r/ra",
                "/v2/c/u", "/v3/f/u");
    }

    @Override
    public Map d() {
        return null;
    }
}
