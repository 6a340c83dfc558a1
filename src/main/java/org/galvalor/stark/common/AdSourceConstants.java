/*
 * Short lowercase tags that name ad sources inside a comma-separated time strategy string.
 * AdSourceExpireTimeStrategy lowercases and trims each tag, then compares it with these values to
 * choose a CustomEventType key.
 */
package org.galvalor.stark.common;

public class AdSourceConstants {

    /**
     * Every value here is lowercase. The parser lowercases each tag before comparing, so a new
     * constant containing capitals would never match.
     */
    public static final String ATHENE_RECOMMEND = "ath";
    public static final String FACEBOOK = "an";
    public static final String ADMOB = "ab";
    public static final String ADMOB_CONTENT = "abc";
    public static final String ADMOB_INSTALL_APP = "aba";
    public static final String UNION = "un";
    public static final String UNION_RECOMMEND = "unc";
    public static final String MY_TARGET = "ta";
    public static final String APP_LOVIN = "al";
    public static final String PUB_NATIVE = "pu";

    public static final String MOPUB = "mp";

    public static final String INMOBI_NATIVE = "inm";
    public static final String MOBPOWER = "mob";
    public static final String BAT_CONTENT = "bat";

    public static final String FAMILY_APP_RECOMMEND = "unr";

    public static final String ADMOB_BANNER = "abn";
    public static final String ADMOB_BANNER_MB = "abnm";
    public static final String APP_MONET_BANNER = "amtn";
    public static final String ALTAMOB_NATIVE = "am";
    public static final String APPLOVIN_BANNER_MB = "alnm";

    public static final String INMOBI_BANNER = "inb";
}
