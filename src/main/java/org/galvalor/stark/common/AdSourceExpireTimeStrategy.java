/*
 * Parses a per-source time strategy string such as "an:30,ab:10" and writes each time, converted
 * to milliseconds, into a caller-supplied map keyed by CustomEventType mKey. The public entry
 * points return early on an empty string or a null map, then hand off to one of two private
 * parsers. The two parsers share the same splitting, tag normalisation and tag-to-key table.
 * forAdExpireTimeStrategy fixes the unit to minutes and supplies a 60-minute fallback when its
 * default is zero or negative. The map is only added to and never cleared, so keys absent from the
 * string keep whatever the caller already stored.
 */
package org.galvalor.stark.common;

import static org.galvalor.stark.common.AdSourceConstants.*;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.galvalor.stark.nativeads.CustomEventType;

public class AdSourceExpireTimeStrategy {

    /**
     * Separates one source entry from the next. String.split treats this as a regex, but a comma
     * has no special meaning there.
     */
    private static final String TAG_AD_SOURCES_SPLIT = ",";
    /**
     * Separates a source tag from its number. An entry must split into exactly two parts, so
     * "an:5:1" is skipped.
     */
    private static final String TAG_AD_SOURCE_ID_SPLIT = ":";
    /**
     * Fallback in minutes, used by forAdExpireTimeStrategy when its caller passes zero or a
     * negative default.
     */
    private static final long TAG_AD_SOURCE_DEFAULT_EXPIRE_TIME = 60;

    private static final String TAG = "AdSourceExpireTStrategy";
    /**
     * Fixed at true, so every entry and every raw and trimmed tag and value goes to the debug log.
     */
    private static final boolean DEBUG = true;

    /**
     * Example: with defaultTime 0, the fallback becomes 60, so an unparsable entry "an:x" stores
     * 60 minutes, 3,600,000 ms, under the FACEBOOK_NATIVE key. A valid "an:30" stores 1,800,000 ms
     * whatever the default is.
     */
    public static void forAdExpireTimeStrategy(HashMap<String, Long> expireTimeMap, String expireTimeStrategy, long defaultTime) {

        long tDefaultTime = defaultTime <= 0 ? TAG_AD_SOURCE_DEFAULT_EXPIRE_TIME : defaultTime;

        forAdTimeStrategy(expireTimeMap, expireTimeStrategy, tDefaultTime, TimeUnit.MINUTES);
    }

    /**
     * Here defaultTime is used exactly as given, even when zero or negative. It is read in the
     * same unit as the numbers in the strategy string.
     */
    public static void forAdTimeStrategy(HashMap<String, Long> expireTimeMap, String expireTimeStrategy, long defaultTime, TimeUnit
            timeUnit) {

        if (TextUtils.isEmpty(expireTimeStrategy) || expireTimeMap == null) {
            if (DEBUG) {
                Log.d(TAG, "Empty Source Strategy");
            }
            return;
        }

        parseAdByExpireTimeStrategy(expireTimeMap, expireTimeStrategy, defaultTime, timeUnit);
    }

    /**
     * Runs the same format and the same tag table as forAdTimeStrategy, but through
     * parseAdClickDelayTimeStrategy. The map passed here receives click delay times despite the
     * parameter name.
     */
    public static void forAdDelayTimeStrategy(HashMap<String, Long> expireTimeMap, String expireTimeStrategy, long defaultTime, TimeUnit
            timeUnit) {
        if (TextUtils.isEmpty(expireTimeStrategy) || expireTimeMap == null) {
            if (DEBUG) {
                Log.d(TAG, "Empty Source Strategy");
            }
            return;
        }
        parseAdClickDelayTimeStrategy(expireTimeMap, expireTimeStrategy, defaultTime, timeUnit);
    }

    /**
     * Walks the entries left to right and puts one value per recognised tag, so a later entry wins
     * when two tags share a key. For example, "ab:10,abc:20" in minutes leaves ADMOB_NATIVE at
     * 1,200,000 ms. Tags that match no constant are dropped without a log line.
     */
    private static void parseAdByExpireTimeStrategy(HashMap<String, Long> expireTimeMap, String expireTimeStrategy, long defaultTime,
                                                    TimeUnit timeUnit) {

        if (TextUtils.isEmpty(expireTimeStrategy) || expireTimeMap == null) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "expireTimeStrategy  = " + expireTimeStrategy);
        }
        // A string of only commas, such as ",", splits to an empty array because split discards
        // trailing empty strings, so it reaches the final else branch. A leading comma instead
        // yields an empty first entry, which is logged and skipped.
        String[] adSources = expireTimeStrategy.split(TAG_AD_SOURCES_SPLIT);
        if (adSources != null && adSources.length > 0) {

            for (String adSource : adSources) {
                if (DEBUG) {
                    Log.d(TAG, "adSource = " + adSource);
                }
                if (!TextUtils.isEmpty(adSource)) {
                    String[] adItemData = adSource.split(TAG_AD_SOURCE_ID_SPLIT);
                    // Both parts must be present. Split drops a trailing empty part, so "an:"
                    // gives one element and falls to the else branch below.
                    if (adItemData != null && adItemData.length == 2) {
                        String adSourceTAG = adItemData[0];
                        String adIdData = adItemData[1];
                        if (DEBUG) {
                            Log.d(TAG, "adSourceTAG = " + adSourceTAG);
                            Log.d(TAG, "adIdData = " + adIdData);
                        }

                        // This check runs before trimming, so a blank tag such as " " passes here,
                        // trims to empty and then matches no constant.
                        if (!TextUtils.isEmpty(adSourceTAG) && !TextUtils.isEmpty(adIdData)) {
                            // Lowercasing lets "AN" or " An" match FACEBOOK. The constants are all
                            // lowercase, so the match is effectively case-insensitive.
                            adSourceTAG = adSourceTAG.toLowerCase().trim();
                            adIdData = adIdData.trim();

                            if (DEBUG) {
                                Log.d(TAG, "Modify adSourceTAG = " + adSourceTAG);
                                Log.d(TAG, "Modify adIdData = " + adIdData);
                            }

                            long tExpireTime;
                            try {
                                // Throws NumberFormatException for text like "5m" or for a number
                                // beyond the long range, and the catch then uses defaultTime.
                                // Negative numbers parse and are kept as they are.
                                tExpireTime = Long.valueOf(adIdData);
                            } catch (Exception e) {
                                // This line logs even when DEBUG is false, unlike the other
                                // messages.
                                Log.d(TAG, "parseAdByTimeStrategy: ");
                                tExpireTime = defaultTime;
                            }
                            //ms
                            tExpireTime = timeUnit.toMillis(tExpireTime);
                            // The value is now in milliseconds. TimeUnit.toMillis saturates at
                            // Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping, so a huge
                            // count in days cannot turn negative.
                            if (FACEBOOK.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.FACEBOOK_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_CONTENT.equals(adSourceTAG)) {
                                // The "abc" and "aba" tags share the ADMOB_NATIVE key with "ab",
                                // so whichever of the three comes last sets it.
                                expireTimeMap.put(CustomEventType.ADMOB_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_INSTALL_APP.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_NATIVE.mKey, tExpireTime);

                            } else if (UNION.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.UNION_OFFER.mKey, tExpireTime);

                            } else if (UNION_RECOMMEND.equals(adSourceTAG)) {
                                // The "unc" and "unr" tags write the same UNION_OFFER key as "un".
                                expireTimeMap.put(CustomEventType.UNION_OFFER.mKey, tExpireTime);

                            } else if (FAMILY_APP_RECOMMEND.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.UNION_OFFER.mKey, tExpireTime);

                            } else if (MY_TARGET.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.MY_TARGET_NATIVE.mKey, tExpireTime);

                            } else if (APP_LOVIN.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.APP_LOVIN_NATIVE.mKey, tExpireTime);

                            } else if (ATHENE_RECOMMEND.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ATHENE_OFFER.mKey, tExpireTime);

                            } else if (PUB_NATIVE.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.PUB_NATIVE.mKey, tExpireTime);

                            } else if (MOPUB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.MOPUB_NATIVE.mKey, tExpireTime);

                            } else if (BAT_CONTENT.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.BAT_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_BANNER.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_BANNER.mKey, tExpireTime);

                            } else if (APP_MONET_BANNER.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.APP_MONET_BANNER.mKey, tExpireTime);

                            } else if (MOBPOWER.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.MOBPOWER_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_BANNER_MB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_BANNER_MB.mKey, tExpireTime);

                            } else if (INMOBI_NATIVE.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.INMOBI_NATIVE.mKey, tExpireTime);

                            } else if (INMOBI_BANNER.equals(adSourceTAG)) {
                                // The "inb" tag writes the INMOBI_NATIVE key, the same key as
                                // "inm".
                                expireTimeMap.put(CustomEventType.INMOBI_NATIVE.mKey, tExpireTime);

                            } else if (ALTAMOB_NATIVE.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ALTAMOB_NATIVE.mKey, tExpireTime);

                            } else if (APPLOVIN_BANNER_MB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.APPLOVIN_BANNER_MB.mKey, tExpireTime);
                            }

                        }

                    } else {
                        if (DEBUG) {
                            Log.d(TAG, "Empty Source Strategy,continue next");
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "invalid strategy data");
                    }
                }
            }

        } else {
            if (DEBUG) {
                Log.d(TAG, "Empty Source Strategy");
            }
        }
    }

    /**
     * Same algorithm and tag table as parseAdByExpireTimeStrategy. A tag added to one table needs
     * the same line in the other to keep both maps keyed alike.
     */
    private static void parseAdClickDelayTimeStrategy(HashMap<String, Long> expireTimeMap, String expireTimeStrategy, long defaultTime,
                                                      TimeUnit timeUnit) {

        if (TextUtils.isEmpty(expireTimeStrategy) || expireTimeMap == null) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "expireTimeStrategy  = " + expireTimeStrategy);
        }
        String[] adSources = expireTimeStrategy.split(TAG_AD_SOURCES_SPLIT);
        if (adSources != null && adSources.length > 0) {

            for (String adSource : adSources) {
                if (DEBUG) {
                    Log.d(TAG, "adSource = " + adSource);
                }
                if (!TextUtils.isEmpty(adSource)) {
                    String[] adItemData = adSource.split(TAG_AD_SOURCE_ID_SPLIT);
                    // An entry without exactly one colon is skipped here rather than given
                    // defaultTime. The fallback only covers a present but unparsable number.
                    if (adItemData != null && adItemData.length == 2) {
                        String adSourceTAG = adItemData[0];
                        String adIdData = adItemData[1];
                        if (DEBUG) {
                            Log.d(TAG, "adSourceTAG = " + adSourceTAG);
                            Log.d(TAG, "adIdData = " + adIdData);
                        }

                        if (!TextUtils.isEmpty(adSourceTAG) && !TextUtils.isEmpty(adIdData)) {
                            adSourceTAG = adSourceTAG.toLowerCase().trim();
                            adIdData = adIdData.trim();

                            if (DEBUG) {
                                Log.d(TAG, "Modify adSourceTAG = " + adSourceTAG);
                                Log.d(TAG, "Modify adIdData = " + adIdData);
                            }

                            long tExpireTime;
                            try {
                                // A bad number falls back to defaultTime before the unit
                                // conversion. The fallback is therefore expressed in the caller's
                                // unit, not in milliseconds.
                                tExpireTime = Long.valueOf(adIdData);
                            } catch (Exception e) {
                                Log.d(TAG, "parseAdByTimeStrategy: ");
                                tExpireTime = defaultTime;
                            }
                            //ms
                            tExpireTime = timeUnit.toMillis(tExpireTime);
                            if (FACEBOOK.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.FACEBOOK_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_CONTENT.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_INSTALL_APP.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_NATIVE.mKey, tExpireTime);

                            } else if (UNION.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.UNION_OFFER.mKey, tExpireTime);

                            } else if (UNION_RECOMMEND.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.UNION_OFFER.mKey, tExpireTime);

                            } else if (FAMILY_APP_RECOMMEND.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.UNION_OFFER.mKey, tExpireTime);

                            } else if (MY_TARGET.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.MY_TARGET_NATIVE.mKey, tExpireTime);

                            } else if (APP_LOVIN.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.APP_LOVIN_NATIVE.mKey, tExpireTime);

                            } else if (ATHENE_RECOMMEND.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ATHENE_OFFER.mKey, tExpireTime);

                            } else if (PUB_NATIVE.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.PUB_NATIVE.mKey, tExpireTime);

                            } else if (MOPUB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.MOPUB_NATIVE.mKey, tExpireTime);

                            } else if (BAT_CONTENT.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.BAT_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_BANNER.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_BANNER.mKey, tExpireTime);

                            } else if (APP_MONET_BANNER.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.APP_MONET_BANNER.mKey, tExpireTime);

                            } else if (MOBPOWER.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.MOBPOWER_NATIVE.mKey, tExpireTime);

                            } else if (ADMOB_BANNER_MB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ADMOB_BANNER_MB.mKey, tExpireTime);

                            } else if (INMOBI_NATIVE.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.INMOBI_NATIVE.mKey, tExpireTime);

                            } else if (INMOBI_BANNER.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.INMOBI_NATIVE.mKey, tExpireTime);

                            } else if (ALTAMOB_NATIVE.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.ALTAMOB_NATIVE.mKey, tExpireTime);

                            } else if (APPLOVIN_BANNER_MB.equals(adSourceTAG)) {
                                expireTimeMap.put(CustomEventType.APPLOVIN_BANNER_MB.mKey, tExpireTime);
                            }

                        }

                    } else {
                        if (DEBUG) {
                            Log.d(TAG, "Empty Source Strategy,continue next");
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "invalid strategy data");
                    }
                }
            }

        } else {
            if (DEBUG) {
                Log.d(TAG, "Empty Source Strategy");
            }
        }
    }
}
