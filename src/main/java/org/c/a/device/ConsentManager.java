/*
 * Records and reads user consent states, keyed by d_id values under the f_id "FDS_1001". It uses a
 * per-package content provider, or shared preferences when ConsentStore reports no provider, and
 * checks which one on each call. Reads query all four known d_id rows, and writes go as a
 * delete-and-insert batch. Status changes made through setConsent and updateStatus are announced
 * by a broadcast limited to the app's own package.
 */
package org.c.a.device;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ConsentManager {

    /**
     * One row from the provider query, with hasUp mirroring the has_up column.
     */
    private static class ConsentRecord {
        String dataId;
        int status;
        int hasUp;

        public ConsentRecord(String dataId, int status, int hasUp) {
            this.dataId = dataId;
            this.status = status;
            this.hasUp = hasUp;
        }
    }

    /**
     * Without a provider, the stored flag alone decides. With one, the first MDS_2002 row wins and
     * returns status == 1, even when that status is 0. Only when no MDS_2002 row exists does any
     * MDS_2001 row with status 1 give true, and no rows at all give false.
     */
    public static boolean hasConsent(Context context) {
        if (!ConsentStore.isProviderAvailable(context)) {
            return ConsentStore.PrefsStore.getBoolean(context, "p_k_per_cont", false);
        }
        List<ConsentRecord> records = loadRecords(context);
        for (ConsentRecord it : records) {
            if (it.dataId.equals("MDS_2002")) {
                return it.status == 1;
            }
        }
        for (ConsentRecord it : records) {
            if (it.dataId.equals("MDS_2001") && it.status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the choice under MDS_2003 as 1 or 0. On the preferences path the broadcast is sent
     * here, because only updateStatus sends its own.
     */
    public static void setConsent(Context context, boolean agree) {
        if (ConsentStore.isProviderAvailable(context)) {
            updateStatus(context, "MDS_2003", agree ? 1 : 0);
        } else {
            ConsentStore.PrefsStore.putBoolean(context, "p_k_per_ad", agree);
            broadcastStatus(context, "MDS_2003", agree ? 1 : 0);
        }
    }

    /**
     * Both paths read "p_k_fan_ag" with false as the default. The provider path goes through
     * ConsentStore.getValue, which can still fall back to preferences on error.
     */
    public static boolean isAdAgreed(Context context) {
        if (ConsentStore.isProviderAvailable(context)) {
            return ConsentStore.getBoolean(context, "p_k_fan_ag", false);
        }
        return ConsentStore.PrefsStore.getBoolean(context, "p_k_fan_ag", false);
    }

    public static void setAdAgreed(Context context, boolean agreed) {
        if (ConsentStore.isProviderAvailable(context)) {
            ConsentStore.putBoolean(context, "p_k_fan_ag", agreed);
        } else {
            ConsentStore.PrefsStore.putBoolean(context, "p_k_fan_ag", agreed);
        }
    }



    public static void updateStatus(Context context, String dataKey, int status) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri uriDel = Uri.parse(ConsentStore.getContentUri(context, "delete"));
        // Granting any key other than MDS_2004 first removes the MDS_2004 row in the same batch,
        // so the delete runs before the new insert.
        if (status == 1 && !dataKey.equals("MDS_2004")) {
            operations.add(ContentProviderOperation.newDelete(uriDel)
                    .withSelection("f_id = ? AND d_id = ?", new String[]{"FDS_1001", "MDS_2004"})
                    .build());
        }
        ContentValues values = new ContentValues();
        values.put("f_id", "FDS_1001");
        values.put("d_id", dataKey);
        values.put("status", status);
        // Update time is in whole seconds, and upl_time and has_up start at 0 for each new row.
        values.put("upd_time", System.currentTimeMillis() / 1000);
        values.put("upl_time", 0);
        values.put("has_up", 0);
        operations.add(ContentProviderOperation.newInsert(Uri.parse(ConsentStore.getContentUri(context, "insert")))
                .withValues(values)
                .build());
        try {
            // A failed batch is swallowed, yet the broadcast below is still sent with the
            // requested status.
            context.getContentResolver().applyBatch(ConsentStore.getAuthority(context), operations);
        } catch (Exception ignore) {
        }
        broadcastStatus(context, dataKey, status);
    }

    private static List<ConsentRecord> loadRecords(Context context) {
        List<Pair<String, String>> pairs = new ArrayList<>(6);
        pairs.add(new Pair<>("FDS_1001", "MDS_2001"));
        pairs.add(new Pair<>("FDS_1001", "MDS_2002"));
        pairs.add(new Pair<>("FDS_1001", "MDS_2003"));
        pairs.add(new Pair<>("FDS_1001", "MDS_2004"));
        // Produces one OR clause covering the four d_id values. No selection arguments are passed,
        // so the values appear as quoted literals.
        String joined = buildSelection(pairs);
        Uri uriQuery = Uri.parse(ConsentStore.getContentUri(context, "query"));
        List<ConsentRecord> list = new ArrayList<>(4);
        // A null cursor yields an empty list, which hasConsent treats as no consent.
        Cursor cursor = context.getContentResolver().query(uriQuery, null, joined, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String dataId = cursor.getString(cursor.getColumnIndex("d_id"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    int hasUp = cursor.getInt(cursor.getColumnIndex("has_up"));
                    list.add(new ConsentRecord(dataId, status, hasUp));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds "(f_id='A' and d_id='B')" for each pair and joins them with " or ", leaving no
     * trailing separator. An empty list yields an empty string.
     */
    private static String buildSelection(List<Pair<String, String>> pairs) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < pairs.size(); i++) {
            buf.append("(");
            buf.append("f_id");
            buf.append("=");
            buf.append("'");
            buf.append(pairs.get(i).first);
            buf.append("'");
            buf.append(" and ");
            buf.append("d_id");
            buf.append("=");
            buf.append("'");
            buf.append(pairs.get(i).second);
            buf.append("'");
            buf.append(")");
            if (i + 1 < pairs.size()) {
                buf.append(" or ");
            }
        }
        return buf.toString();
    }

    public static void broadcastStatus(Context context, String datakey, int status) {
        Intent intent = new Intent();
        intent.setAction("fantasy.google.ad.agree");
        intent.putExtra("extra_dataid", datakey);
        intent.putExtra("extra_status", status);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.getApplicationContext().sendBroadcast(intent);
    }

    public static void sendAgreement(Context context, boolean isOldUser, boolean isEurope) {
        // Sends an agreement with type "1", no data id and the user-intent flag set.
        sendConsentIntent(context, isOldUser, isEurope, true, "1", "", true);
    }

    public static void sendConsentIntent(Context context,
                                  boolean isOldUser,
                                  boolean isEurope,
                                  boolean isAgree,
                                  String type,
                                  String dataId,
                                  boolean isUserIntent) {
        Intent intent = new Intent(isAgree ? "action.fantasy.agree" : "action.fantasy.disagree");
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_europe", isEurope);
        intent.putExtra("extra_user_intent", isUserIntent);
        // The old-user flag and a non-empty data id are attached only to agree intents. Disagree
        // intents carry just the type, region and user-intent extras.
        if (isAgree) {
            intent.putExtra("extra_old_user", isOldUser);
            if (!TextUtils.isEmpty(dataId))
                intent.putExtra("extra_dataid", dataId);
        }
        context.getApplicationContext().sendBroadcast(intent);
    }
}
