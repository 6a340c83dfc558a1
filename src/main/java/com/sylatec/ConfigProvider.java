package com.sylatec;

public class ConfigProvider extends org.d.a_2 {
    @Override
    public long a(String key, long defaultValue) {
        return org.welmero.e_2.a(key, defaultValue);
    }

    @Override
    public int a(String key, int defaultValue) {
        return org.welmero.e_2.a(key, defaultValue);
    }

    @Override
    public String a(String key, String defaultValue) {
        return org.welmero.e_2.a(key, defaultValue);
    }

    // app id
    @Override
    public String a() {
        return AppApplication.APP_ID;
    }

    // version code
    @Override
    public int b() {
        return AppApplication.VERSION_CODE;
    }

    // install id
    @Override
    public String c() {
        return org.bridevo.c.d_2.c(org.uma.a_2.a());
    }

    // device id
    @Override
    public String d() {
        return org.bridevo.c.d_2.d(org.uma.a_2.a());
    }

    @Override
    public String e() {
        return null;
    }

    @Override
    public String f() {
        return "http://suser.appvendor.example/v4/u/w";
    }

    @Override
    public String g() {
        return "http://suser.appvendor.example/v4/ds/w";
    }

    @Override
    public String h() {
        return "http://suser.appvendor.example/v4/dd/w";
    }

}
