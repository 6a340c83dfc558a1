package com.sylatec;

import android.content.Context;
import android.os.Build;

import org.welmero.extention.PlanetNeptune;

/**
 * 广告SDK相关的配置
 */
public class LibConfig {

    public static final boolean DEBUG = false;

    /**
     * 用户同意协议后调用, 开启各SDK并上报同意状态
     */
    public static void onConsentAgree() {
        Context context = org.uma.a_2.a();
        org.c.a.f.l.b(context, true);
        org.welmero.b_2.a(context, true);
        org.welmero.b_2.a();
        //根据升级之前的版本号, 计算是否是升级用户
        long versionCodeBeforeUpdate = PlanetNeptune.a(context);
        boolean isUpdaterUser = !(versionCodeBeforeUpdate <= 0 || versionCodeBeforeUpdate == AppApplication.VERSION_CODE);

        org.zenlatec.analytics.a_2.b();
        org.d.c_2.a(org.uma.a_2.b(), ConfigProvider.class);

        org.c.a.f.l.a(context, isUpdaterUser, isEurope());
    }

    /**
     * 设置是否允许查看广告推荐
     */
    public static void setPersonalizedAdAgree(boolean userAgreed) {
        org.c.a.f.l.a(org.uma.a_2.a(), userAgreed);
    }

    public static boolean isEurope() {
        return org.c.a.f.h_2.a(org.c.a.f.h_2.b(org.uma.a_2.a()));
    }

    public static String getPrivacyUrl() {
        return buildPolicyUrl(7);
    }

    public static String getUserAgreementUrl() {
        return buildPolicyUrl(9);
    }

    private static String buildPolicyUrl(int type) {
        final Context context = org.uma.a_2.a();
        String countryCode = org.c.a.f.h_2.a(context);
        String language = getLanguageCode(context);

        StringBuilder builder = new StringBuilder();
        builder.append("http://privacy-api.appvendor.example/policy/uri");
        builder.append("?");
        builder.append("packageName=").append(context.getPackageName());
        builder.append("&");
        builder.append("countryCode=").append(countryCode);
        builder.append("&");
        builder.append("languageCode=").append(language);
        builder.append("&");
        builder.append("versionCode=").append(AppApplication.VERSION_CODE);
        builder.append("&");
        builder.append("type=").append(type);
        return builder.toString();
    }

    private static String getLanguageCode(Context context) {
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context.getResources().getConfiguration()
                    .getLocales().get(0).getLanguage();
        } else {
            language = context.getResources().getConfiguration()
                    .locale.getLanguage();
        }
        return language;
    }
}
