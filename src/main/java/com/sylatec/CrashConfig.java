package com.sylatec;

import android.app.Application;
import android.text.TextUtils;

import java.nio.ByteBuffer;

/**
 * app运行时的错误，由云端上传错误堆栈
 */
class CrashConfig extends org.hera.crash.c_2 {

    final AppApplication application;

    CrashConfig(AppApplication application, Application app, String deviceId, String installId,
                int percent) {
        super(app, deviceId, installId, percent);
        this.application = application;
    }

    // 上报的host
    @Override
    protected String s_() {
        ByteBuffer byteBuffer = org.bridevo.b.a_2.
                a(org.uma.a_2.a(), "c_f.p2");
        if (byteBuffer != null) {
            BufferTable table = BufferTable.fromBuffer(byteBuffer);
            String hostFormat = table.getStringField();
            if (!TextUtils.isEmpty(hostFormat)) {
                return org.welmero.g.b_2.a(hostFormat, table.getIntField());
            }
            return hostFormat;
        }
        //文件读取失败, 使用内置host
        String hostFormat = "c%d.appvendor.example";
        return org.welmero.g.b_2.a(hostFormat, 2);
    }

    // device id
    @Override
    public String b() {
        return org.bridevo.c.d_2.d(org.uma.a_2.a());
    }

    // install id
    @Override
    public String c() {
        return org.bridevo.c.d_2.c(org.uma.a_2.a());
    }

    @Override
    protected org.hera.crash.f_2 d() {
        return new CrashEventBridge(this);
    }
}
