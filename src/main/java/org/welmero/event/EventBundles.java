/*
 * Builds the Android Bundle payloads that callers pass to EventReporter.sendEvent. Each static
 * method allocates a fresh Bundle and fills fixed keys whose suffix marks the kind of value: "_s"
 * for Strings and "_l" for numbers, though several "_l" keys are written with putInt. Start and
 * end bundles share "action_s" values of "start" and "end", and carry "type_s" or "from_source_s",
 * so the two phases of one operation can be matched up. No state is kept between calls.
 */
package org.welmero.event;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.welmero.bean.BaseModuleBean;

public class EventBundles {
    public static Bundle startBundle(String type) {
        Bundle params = new Bundle();
        params.putString("action_s", "start");
        params.putString("type_s", type);
        return params;
    }

    /**
     * resultCode is stored as a decimal String, like the other end bundles. The url argument goes
     * under "file_count_l", and canUpdate is flattened to 1 or 0.
     */
    public static Bundle endBundle(String type, int resultCode, long taken, int checkApkCount, boolean canUpdate, int url) {
        Bundle params = new Bundle();
        params.putString("action_s", "end");
        params.putString("type_s", type);
        params.putString("result_code_s", String.valueOf(resultCode));
        params.putLong("take_l", taken);
        params.putInt("apk_count_l", checkApkCount);
        params.putInt("file_count_l", url);
        params.putInt("can_updated_l", canUpdate ? 1 : 0);

        return params;
    }

    /**
     * Arguments map to keys by position: item fills "type_s", type fills "from_source_s", url
     * fills "download_location_s", from fills "ref_url_s" and subType fills "package_name_s".
     * requestTs and priority are turned into Strings under "id_s" and "version_code_s".
     */
    public static Bundle startDownloadBundle(long requestTs, String item, String type, String url, int priority, String subType, String from) {
        Bundle params = new Bundle();
        params.putString("action_s", "start");
        params.putString("type_s", item);
        params.putString("from_source_s", type);
        params.putString("id_s", String.valueOf(requestTs));
        params.putString("ref_url_s", from);
        params.putString("download_location_s", url);
        params.putString("version_code_s", String.valueOf(priority));
        params.putString("package_name_s", subType);

        return params;
    }

    /**
     * "id_s" is formatted the same way as in startDownloadBundle, so passing the same requestTs
     * gives a start and its end the same id. details goes under "ref_url_s" and status under
     * "result_code_s".
     */
    public static Bundle endDownloadBundle(long requestTs, String item, String type, String details, int status) {
        Bundle params = new Bundle();
        params.putString("action_s", "end");
        params.putString("type_s", item);
        params.putString("from_source_s", type);
        params.putString("id_s", String.valueOf(requestTs));
        params.putString("ref_url_s", details);
        params.putString("result_code_s", String.valueOf(status));

        return params;
    }

    /**
     * The first argument becomes "action_s" directly; InstallVersionTracker passes "upgrade".
     * permissionCode goes under "last_version_code_l", and the int totalCount is widened to long
     * under "cur_version_code_l".
     */
    public static Bundle updateBundle(String fileCount, String result, String targetBucket, long permissionCode, int totalCount, String url) {
        Bundle params = new Bundle();
        params.putString("action_s", fileCount);
        params.putString("default_apk_channel_s", result);
        params.putString("install_source_s", targetBucket);
        params.putLong("last_version_code_l", permissionCode);
        params.putLong("cur_version_code_l", totalCount);
        params.putString("package_name_s", url);

        return params;
    }

    public static Bundle nameBundle(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", eventName);
        return bundle;
    }

    /**
     * runtimeVersion is stored as the referrer data, targetBucket as the channel and
     * rawReferrerUrl as the sub-channel. The int permissionCode is written as a long.
     */
    public static Bundle referrerBundle(String runtimeVersion, String targetBucket, String rawReferrerUrl, int permissionCode) {
        Bundle bundle = new Bundle();
        bundle.putString("referrer_channel_s", targetBucket);
        bundle.putString("referrer_sub_channel_s", rawReferrerUrl);
        bundle.putString("referrer_data_s", runtimeVersion);
        bundle.putLong("permission_code_l", permissionCode);
        return bundle;
    }

    /**
     * The response code is stored as a decimal String; both timestamps are stored unchanged as
     * longs.
     */
    public static Bundle referrerInstallBundle(int referrerResponseCode, String referrerData, long referrerClickTimestampSeconds, long installBeginTimestampSeconds) {
        Bundle bundle = new Bundle();
        bundle.putString("result_code_s", referrerResponseCode + "");
        bundle.putString("referrer_data_s", referrerData);
        bundle.putLong("referrer_click_ts_l", referrerClickTimestampSeconds);
        bundle.putLong("install_begin_ts_l", installBeginTimestampSeconds);
        return bundle;
    }

    /**
     * Sorts a copy so the caller's list keeps its order, then joins the names in ascending order
     * with '|'. For example, modules named "b" and "a" give "a|b". The list and every module name
     * must be non-null, because size() and compareTo are called on them.
     */
    public static Bundle moduleStartBundle(String requestSource, List<BaseModuleBean> modules) {
        Bundle params = new Bundle();
        params.putString("action_s", "start");
        params.putString("from_source_s", requestSource);
        params.putInt("module_count_l", modules.size());
        StringBuilder sb = new StringBuilder();
        List<BaseModuleBean> copy = new ArrayList<>(modules);
        Collections.sort(copy, new Comparator<BaseModuleBean>() {
            @Override
            public int compare(BaseModuleBean o1, BaseModuleBean o2) {
                return o1.name.compareTo(o2.name);
            }
        });
        for (BaseModuleBean module : copy) {
            sb.append(module.name).append('|');
        }
        // Removes the '|' appended after the last name. The guard matters because an empty list
        // leaves the builder empty, and deleteCharAt(-1) would throw.
        if (modules.size() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        params.putString("module_names_s", sb.toString());
        return params;
    }

    /**
     * serviceConfigRevision fills "module_count_l" and permissionCode fills "key_count_l".
     * PlanetNeptune.requestModuleUpdate calls this with -1 and the string "NULL" for the counts
     * and text fields when the response code is -1.
     */
    public static Bundle moduleEndBundle(String requestSource, long totalTime, int errorCode, int serviceConfigRevision, String sourceBucket, int permissionCode, String displayName, String type) {
        Bundle params = new Bundle();
        params.putString("action_s", "end");
        params.putString("from_source_s", requestSource);
        params.putLong("take_l", totalTime);
        params.putString("result_code_s", String.valueOf(errorCode));
        params.putInt("module_count_l", serviceConfigRevision);
        params.putString("module_versions_s", sourceBucket);
        params.putInt("key_count_l", permissionCode);
        params.putString("config_key_s", displayName);
        params.putString("config_value_s", type);
        return params;
    }
}
