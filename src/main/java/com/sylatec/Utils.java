package com.sylatec;

import android.content.Context;

public class Utils {
    public static String getCloudFileContent(String fileName) {
        final Context context = org.uma.a_2.a();
        String content = org.c.a.f.o.c(context, fileName);
        if (content == null) {
            content = "";
        }
        return content;
    }
}
