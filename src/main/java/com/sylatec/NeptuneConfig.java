package com.sylatec;

import java.util.Map;

class NeptuneConfig extends org.welmero.d_2 {
    final AppApplication application;

    NeptuneConfig(AppApplication application, String appId) {
        super(appId);
        this.application = application;
    }

    @Override
    protected org.welmero.e.a_2 a() {
        return new NeptuneEventBridge(this);
    }

    // app id
    @Override
    public String b() {
        return AppApplication.APP_ID;
    }

    // 服务端地址
    @Override
    public org.welmero.bean.b_2 c() {
        return new org.welmero.bean.b_2("http://r.appvendor.example",
                "http://u.appvendor.example", "/v1/r/ra",
                "/v2/c/u", "/v3/f/u");
    }

    @Override
    public Map d() {
        return null;
    }
}
