/*
 * Static helpers for user consent and policy pages used with the ad and analytics SDKs.
 * onConsentAgree records the agreement, enables NeptuneFacade and sends its activity start,
 * enables analytics and starts OdinLauncher with ConfigProvider. It then reports the agreement
 * with an upgrade flag and the Europe check. setPersonalizedAdAgree stores the separate
 * personalized-ad consent. Both policy URLs come from one builder that appends package, country,
 * language, version code and a numeric type as query parameters.
 */
package com.sylatec;

import android.content.Context;
import android.os.Build;

import org.c.a.device.ConsentManager;
import org.c.a.device.LocaleUtils;
import org.elrotec.init.OdinLauncher;
import org.uma.ApplicationContextHolder;
import org.welmero.NeptuneFacade;
import org.welmero.extention.PlanetNeptune;
import org.zenlatec.analytics.AnalyticsManager;

/**
 * 广告SDK相关的配置
 */
public class LibConfig {

    public static final boolean DEBUG = false;

    /**
     * 用户同意协议后调用, 开启各SDK并上报同意状态
     */
    public static void onConsentAgree() {
        Context context = ApplicationContextHolder.getContext();
        ConsentManager.setAdAgreed(context, true);
        NeptuneFacade.setEnabled(context, true);
        NeptuneFacade.sendActivityStart();
        //根据升级之前的版本号, 计算是否是升级用户
        long versionCodeBeforeUpdate = PlanetNeptune.getLastUpdateVersion(context);
        // An upgrade user needs a positive earlier version that differs from the current one; 0, a
        // negative value or the same version give false. For example, 12 before and 15 now gives
        // true.
        boolean isUpdaterUser = !(versionCodeBeforeUpdate <= 0 || versionCodeBeforeUpdate == AppApplication.versionCode);

        AnalyticsManager.enable();
        OdinLauncher.init(ApplicationContextHolder.getApplication(), ConfigProvider.class);

        ConsentManager.sendAgreement(context, isUpdaterUser, isEurope());
    }

    /**
     * 设置是否允许查看广告推荐
     */
    public static void setPersonalizedAdAgree(boolean userAgreed) {
        ConsentManager.setConsent(ApplicationContextHolder.getContext(), userAgreed);
    }

    public static boolean isEurope() {
        return LocaleUtils.isListed(LocaleUtils.getLocaleCountry(ApplicationContextHolder.getContext()));
    }

    public static String getPrivacyUrl() {
        return buildPolicyUrl(7);
    }

    public static String getUserAgreementUrl() {
        return buildPolicyUrl(9);
    }

    /**
     * The type picks the page: the privacy getter passes 7 and the user agreement getter passes 9.
     * Values are appended as they are, without URL encoding.
     */
    private static String buildPolicyUrl(int type) {
        final Context context = ApplicationContextHolder.getContext();
        String countryCode = LocaleUtils.getCountryCode(context);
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
        builder.append("versionCode=").append(AppApplication.versionCode);
        builder.append("&");
        builder.append("type=").append(type);
        return builder.toString();
    }

    private static String getLanguageCode(Context context) {
        String language;
        // getLocales exists from API 24 (N), and older releases use the single locale field
        // instead. Only the language of the first, preferred locale is used.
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
