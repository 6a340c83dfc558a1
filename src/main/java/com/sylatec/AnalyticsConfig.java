package com.sylatec;

import java.util.List;

public class AnalyticsConfig extends org.zenlatec.analytics.b_2 {
    // app id
    @Override
    public String g() {
        return AppApplication.APP_ID;
    }

    // device id
    @Override
    public String c() {
        return org.bridevo.c.d_2.d(org.uma.a_2.a());
    }

    // install id
    @Override
    public String d() {
        return org.bridevo.c.d_2.c(org.uma.a_2.a());
    }

    @Override
    public List b() {
        return org.bridevo.c.d_2.h(org.uma.a_2.a());
    }

    // debug switch
    @Override
    public boolean e() {
        return false;
    }

    @Override
    public String h() {
        return "http://s.appvendor.example/v4/r/w";
    }

    @Override
    public String i() {
        return "http://sbiz.appvendor.example/v4/s/w";
    }

    @Override
    public String l() {
        return null;
    }
}
