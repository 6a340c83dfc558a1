/*
 * Stores analytics events and upload sessions in SQLite, backed either by a file database through
 * DbHelper or, when free memory is low at construction, by an in-memory database built with the
 * same two tables. Events enter t_e with h_u=0. insertBatch groups unused events into a session
 * row in t_s and sets their h_u to 1. After an upload attempt the caller either removes the
 * session and its events with deleteSessionEvents or clears the flag again with rollbackSession.
 * Reads skip events older than today's start minus a configured age, and deleteOverdueEvents
 * removes those. Most methods catch exceptions and report failure as false, -1, null or an empty
 * result.
 */
package app.storage;

import app.alex.Alex;
import app.alex.EventLogger;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zenlatec.analytics.Config;
import org.zenlatec.analytics.AnalyticsConfig.UploadMode;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.EventBatch;
import org.zenlatec.analytics.biz.core.domain.EventSession;
import org.zenlatec.analytics.util.MemoryStats;
import org.zenlatec.analytics.util.NetworkUtils;
import org.zenlatec.analytics.util.PrefsStore;
import org.zenlatec.analytics.util.StatsStore;
import org.zenlatec.analytics.util.TimeUtils;
import org.c.a.device.ByteCodec;

/**
 * The choice between file and in-memory storage is made once per instance, and every read and
 * write goes through getReadableDb or getWritableDb, which pick the matching handle.
 */
public class EventStore {
    /**
     * Exactly one of dbHelper and memoryDb is assigned, chosen by this flag in the constructor.
     */
    private boolean inMemory = false;
    private DbHelper dbHelper;
    private SQLiteDatabase memoryDb;


    private EventStore() {
        // Fall back to an in-memory database when little free memory is left
        if (MemoryStats.getFreeMemoryMb() <= 10) {
            inMemory = true;
        }
        if (!inMemory) {
            dbHelper = new DbHelper(Alex.getContext());
        } else {
            // A null path gives a database that lives only in memory, so its tables start empty
            // and are created here with the same SQL used for the file schema.
            memoryDb = SQLiteDatabase.create(null);
            memoryDb.execSQL(SessionTableSql.CREATE_SQL);
            memoryDb.execSQL(EventTableSql.CREATE_SQL);
        }
    }

    /**
     * Each call builds a fresh instance. File-backed instances reach the same database through
     * their helpers, but each in-memory instance has its own empty database.
     */
    public static EventStore create() {
        return new EventStore();
    }

    /**
     * Maps an AppEvent onto the t_e columns. Value and location are turned into UTF-8 bytes,
     * passed through ByteCodec.encode and stored as blobs. An empty location leaves l_i unset. A
     * null event value throws a NullPointerException, which the UnsupportedEncodingException catch
     * does not handle, so it reaches the caller's catch.
     */
    private static ContentValues toEventValues(AppEvent e) {
        ContentValues values = new ContentValues();
        values.put("e_n", e.getEventName());
        byte[] b;
        try {
            b = e.getEventValue().getBytes("UTF-8");
            b = ByteCodec.encode(b);
            values.put("e_v", b);
        } catch (UnsupportedEncodingException e1) {
        }
        String le = e.getLocation();
        if (!TextUtils.isEmpty(le)) {
            try {
                b = le.getBytes("UTF-8");
                b = ByteCodec.encode(b);
                values.put("l_i", b);
            } catch (UnsupportedEncodingException e1) {
            }
        }

        values.put("e_t", e.getTime());
        values.put("m_n", e.getModuleName());
        values.put("u_t", e.getUploadType());
        values.put("n_t", e.getNetworkType());
        values.put("h_u", e.hasUsed());
        values.put("f_i", e.getFromId());
        values.put("ses_i", e.getSessionID());
        values.put("v_c", e.getVersionCode());
        values.put("v_n", e.getVersionName());
        values.put("c_i", e.getChannel());
        values.put("str_i", e.getStrategyId());
        return values;
    }

    /**
     * Builds a t_s row. g_i holds the comma-separated event ids, t_i a token from
     * NetworkUtils.generateSessionId, r_c a retry count starting at 0, a_t the current time in
     * milliseconds, and u_t the part number passed by insertBatch (0 for the SDK part, 1 for the
     * module part).
     */
    private static ContentValues toSessionValues(List<AppEvent> eventList, int uploadMode) {
        ContentValues values = new ContentValues();
        values.put("g_i", joinIds(eventList));
        String sessionID = NetworkUtils.generateSessionId(Alex.getContext());
        values.put("t_i", sessionID);
        values.put("r_c", 0);
        values.put("a_t", System.currentTimeMillis());
        values.put("u_t", uploadMode);
        return values;
    }

    /**
     * Joins event ids with commas: ids 4, 7 and 9 give "4,7,9". The trailing comma is removed only
     * when the list is non-empty, so an empty list gives "".
     */
    @NonNull
    private static String joinIds(List<AppEvent> eventList) {
        StringBuilder sb = new StringBuilder();
        int size = eventList.size();
        for (int i = 0; i < size; i++) {
            AppEvent e = eventList.get(i);
            sb.append(e.getId());
            sb.append(",");
        }

        if (size > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns true only when the list is non-empty and every insert returned a positive row id. A
     * null or empty list, a blocked store, or a missing database returns false. Rows are committed
     * in chunks, so a failure partway keeps the chunks already committed and rolls back only the
     * open one. The StatsStore calls run only after a fully successful run.
     */
    public boolean insertEvents(List<AppEvent> eventList) {
        if (isBlocked()) {
            return false;
        }

        boolean success = false;
        int count = 0;
        boolean hasStat = false;
        boolean hasDur = false;
        boolean hasIntervalKey = false;
        boolean hasTotal = false;

        SQLiteDatabase db = null;
        try {
            if (eventList != null && eventList.size() > 0) {
                Iterator<AppEvent> iterator = eventList.iterator();
                db = getWritableDb();
                if (db == null) {
                    return false;
                }
                int opCount;
                // Inserts are committed in transactions of at most 300 rows
                for (opCount = 0; iterator.hasNext(); ) {
                    count++;
                    // A transaction begins whenever opCount is back at zero. With 650 events,
                    // transactions begin at events 1, 301 and 601 and commit after events 300, 600
                    // and 650.
                    if (opCount % 300 == 0) {
                        db.beginTransaction();
                    }

                    AppEvent e = iterator.next();
                    // Each flag records whether at least one event with the matching name code is
                    // in the list. The codes are only compared here, and the flags are acted on
                    // after all inserts are done.
                    if (e.getEventName() == 67297397) {
                        hasStat = true;
                    }
                    if (e.getEventName() == 67293045
                            || e.getEventName() == 67279221) {
                        hasDur = true;
                    }
                    if (e.getEventName() == 67292789) {
                        hasIntervalKey = true;
                    }
                    if (e.getEventName() == 67289461) {
                        hasTotal = true;
                    }
                    ContentValues values = toEventValues(e);
                    long id = db.insert("t_e", null, values);
                    success = id > 0;
                    // Returning here leaves the current transaction open without being marked
                    // successful, so the finally block rolls that chunk back.
                    if (!success) {
                        return false;
                    }

                    opCount++;
                    // count equal to the list size commits the final partial chunk. Resetting
                    // opCount makes the next iteration open a new transaction.
                    if (count == eventList.size() || opCount == 300) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        opCount = 0;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                // Ending a transaction that was never marked successful discards its rows. This
                // covers both an early return and an exception thrown mid-chunk.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            }
        }

        if (success) {
            if (hasStat) {
                // Both page-stat marks go through one editor, and apply() writes them
                // asynchronously.
                SharedPreferences.Editor editor = PrefsStore.edit();
                StatsStore.markPageStat(editor);
                StatsStore.markPageStatTime(editor);
                editor.apply();
            }
            if (hasDur) {
                StatsStore.onDurationEventStored();
            }
            if (hasIntervalKey) {
                StatsStore.onIntervalKeyEventStored();
            }
            if (hasTotal) {
                StatsStore.onTotalEventStored();
            }
        }
        return success;
    }

    /**
     * Write guard used by insertEvents and insertBatch. A file-backed store refuses writes when
     * free memory is 1 MB or less. An in-memory store refuses them when total memory is 10 MB or
     * less.
     */
    private boolean isBlocked() {
        if (!inMemory && MemoryStats.getFreeMemoryMb() <= 1) {
            return true;
        }

        return inMemory && MemoryStats.getTotalMemoryMb() <= 10;
    }

    /**
     * Writes the SDK part and the module part inside one transaction, each as its own session. It
     * returns the session id of the part chosen by the batch's source type, so the result is -1
     * when that part was empty. It also returns -1 when both lists are empty or null, when writes
     * are blocked, or when the database is unavailable.
     */
    public long insertBatch(EventBatch batch) {
        if (isBlocked()) {
            return -1L;
        }
        List<AppEvent> sdkEvents = batch.getSdkEvents();
        List<AppEvent> moduleEvents = batch.getModuleEvents();

        if ((sdkEvents == null || sdkEvents.size() <= 0)
                && (moduleEvents == null || moduleEvents.size() <= 0)) {
            return -1L;
        }

        long sessionId = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            if (db != null) {
                db.beginTransaction();
                long sdkSessionId = -1;
                long moduleSessionId = -1;
                if (sdkEvents != null && sdkEvents.size() > 0) {
                    sdkSessionId = insertBatchPart(sdkEvents, db, 0);
                }
                if (moduleEvents != null && moduleEvents.size() > 0) {
                    moduleSessionId = insertBatchPart(moduleEvents, db, 1);
                }

                int mode = batch.getSourceType();
                // A source type of 1 selects the module session id. Any other value selects the
                // SDK session id.
                sessionId = mode == 1 ? moduleSessionId : sdkSessionId;
                db.setTransactionSuccessful();
                // The commit happens in the finally block, where endTransaction runs after the
                // transaction has been marked successful.
                return sessionId;
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            }
        }

        return sessionId;
    }

    /**
     * Inserts the session row first, then sets h_u=1 on exactly the ids stored in its g_i column.
     * It returns -1 when the session insert fails or when no event row matched. rollbackSession
     * later reuses that stored id list to clear the flag.
     */
    private long insertBatchPart(List<AppEvent> eventList, SQLiteDatabase db,
                                 int uploadMode) {
        ContentValues sessionValues = toSessionValues(eventList, uploadMode);
        long sessionId = db.insert("t_s", null, sessionValues);
        boolean success = sessionId > 0;
        if (!success) {
            return -1L;
        }

        ContentValues eventValues = new ContentValues();
        eventValues.put("h_u", 1);
        int affectRowCount = db.update("t_e", eventValues,
                "_ID in (" + joinIds(eventList) + ")", null);
        success = affectRowCount > 0;
        if (!success) {
            return -1L;
        }

        return sessionId;
    }

    /**
     * Reads r_c and writes r_c + 1 as two separate statements with no transaction; for example, a
     * count of 2 becomes 3. It returns false when the session row is missing, the database is
     * unavailable, or an exception occurs.
     */
    public boolean incrementRetry(long sessionId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDb();
            if (db == null) {
                return false;
            }

            cursor = db.query("t_s",
                    new String[]{"*"}, "_ID=?", new String[]{String.valueOf(sessionId)},
                    null, null, null);
            long updateCount = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int rCol = cursor.getColumnIndex("r_c");
                    int retryCount = cursor.getInt(rCol);
                    ContentValues values = new ContentValues();
                    values.put("r_c", retryCount + 1);
                    updateCount = db.update("t_s", values, "_ID=?",
                            new String[]{String.valueOf(sessionId)});
                }
            }

            return updateCount > 0;
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Always returns an EventSession. When no row has this id, the object keeps its default field
     * values instead of becoming null.
     */
    public EventSession getSession(long sessionId) {
        EventSession s = new EventSession();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDb();
            cursor = db.query("t_s",
                    new String[]{"*"}, "_ID=?", new String[]{String.valueOf(sessionId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                readSession(s, cursor);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return s;
    }

    /**
     * Sorting by _ID descending makes the first row the most recently inserted session. The result
     * is null when t_s is empty or the query fails.
     */
    public EventSession getLatestSession() {
        EventSession s = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDb();
            cursor = db.query("t_s",
                    new String[]{"*"}, null, null,
                    null, null, "_ID desc");
            if (cursor != null && cursor.moveToFirst()) {
                s = new EventSession();
                readSession(s, cursor);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return s;
    }

    /**
     * The cutoff is today's start minus the configured age, the same cutoff the query methods use.
     * Rows older than it are deleted whatever their h_u value, and the number removed is sent to
     * the tracker.
     */
    public void deleteOverdueEvents() {
        try {
            long theDayMillis = TimeUtils.todayStartMillis();
            long theTime = theDayMillis - Config.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            SQLiteDatabase db = getWritableDb();
            if (db == null) {
                return;
            }

            int deleteCount = db.delete("t_e", "e_t<?",
                    new String[]{String.valueOf(theTime)});
            if (deleteCount > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("overdue_count_l", deleteCount);
                EventLogger.getTracker().sendWithBundle(67251829, bundle);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes only the session row. Its events keep h_u=1, so the query methods, which require
     * h_u=0, no longer return them.
     */
    public boolean deleteSession(long sessionId) {
        boolean success = false;
        try {
            SQLiteDatabase db = getWritableDb();
            if (db != null) {
                int deleteCount = db.delete("t_s", "_ID=?",
                        new String[]{String.valueOf(sessionId)});
                success= deleteCount > 0;
            }
        } catch (Exception ignored) {
        }
        return success;
    }

    /**
     * In one transaction, deletes the listed events and then the session row. It commits only when
     * both deletes removed at least one row, and otherwise rolls back everything. A null or empty
     * list returns without touching the session.
     */
    public void deleteSessionEvents(long sessionId, List<AppEvent> eventList) {
        if (eventList == null || eventList.size() <= 0) {
            return;
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            if (db == null) {
                return;
            }

            db.beginTransaction();
            StringBuilder builder = new StringBuilder();
            builder.append("_ID");
            builder.append(" IN (");
            int size = eventList.size();

            // Builds the same comma list as joinIds: one event with id 5 gives "_ID IN (5)", and
            // ids 5, 6 and 7 give "_ID IN (5,6,7)".
            if (size == 1) {
                builder.append(eventList.get(0).getId());
                builder.append(")");
            } else {
                for (int i = 0; i < size; i++) {
                    if (i < size - 1) {
                        builder.append(eventList.get(i).getId());
                        builder.append(",");
                    } else {
                        builder.append(eventList.get(i).getId());
                    }
                }
                builder.append(")");
            }

            int deleteCount = db.delete("t_e", builder.toString(), null);
            success = deleteCount > 0;
            if (!success) {
                return;
            }

            deleteCount = db.delete("t_s", "_ID=?",
                    new String[]{String.valueOf(sessionId)});
            success = deleteCount > 0;
            if (success) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes the session row and sets h_u back to 0 on its stored event ids, so those events are
     * picked up by later queries. It commits only when both steps affected rows, and otherwise the
     * finally block rolls back.
     */
    public void rollbackSession(EventSession session) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            if (db == null) {
                return;
            }
            db.beginTransaction();

            int deleteCount = db.delete("t_s", "_ID=?",
                    new String[]{String.valueOf(session.getId())});
            success = deleteCount > 0;
            if (!success) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("h_u", 0);
            int updateCount = db.update("t_e", values, "_ID in ("
                    + session.getEventIds() + ")", null);
            success = updateCount > 0;
            if (!success) {
                return;
            }

            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * On Wi-Fi this returns every recent unused event. Otherwise it returns only the events stored
     * with the AUTO upload type. Exceptions from the non-Wi-Fi query are not caught here and reach
     * the caller.
     */
    public List<AppEvent> getUploadEventsFor(String srcApp, int delayType,
                                             boolean dataLimit) {
        List<AppEvent> eventList;
        if (NetworkUtils.isWifiConnected(Alex.getContext())) {
            eventList = queryRecentEvents(dataLimit);
        } else {
            eventList = queryAutoEvents(dataLimit);
        }

        return eventList;
    }

    public List<AppEvent> queryUnusedEvents(boolean dataLimit) {
        return queryRecentEvents(dataLimit);
    }

    public EventBatch getEventBatch(String srcApp, boolean dataLimit) {
        return queryBatch(srcApp, dataLimit);
    }

    public EventBatch getBatch(boolean dataLimit) {
        return queryDefaultBatch(dataLimit);
    }

    public List<AppEvent> getAutoEvents(boolean dataLimit) {
        return queryAutoEvents(dataLimit);
    }

    /**
     * eventIds is placed directly into the SQL text, so it must be a comma-separated id list such
     * as a session's g_i value. A null or empty string returns an empty list without querying.
     */
    public List<AppEvent> getEventsByIds(String eventIds) {
        List<AppEvent> eventList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (eventIds == null || "".equals(eventIds)) {
                return eventList;
            }

            SQLiteDatabase db = getReadableDb();
            cursor = db.query("t_e", new String[]{"*"},
                    "_ID in (" + eventIds + ")",
                    null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    readEvent(eventList, cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventList;
    }

    /**
     * Builds one AppEvent from the current cursor row and appends it to the list. Columns are
     * found by name, so their order in the table does not matter. Null or empty blobs leave value
     * and location unset.
     */
    private void readEvent(List<AppEvent> eventList, Cursor cursor) {
        AppEvent event = new AppEvent();
        int idCol = cursor.getColumnIndex("_ID");
        event.setId(cursor.getLong(idCol));

        idCol = cursor.getColumnIndex("e_n");
        event.setEventName(cursor.getInt(idCol));
        idCol = cursor.getColumnIndex("e_v");
        byte[] valueBytes = cursor.getBlob(idCol);
        if (valueBytes != null && valueBytes.length > 0) {
            // The stored e_v bytes are handed on as Base64 text without line breaks. They are not
            // passed back through ByteCodec the way l_i is below.
            String v = Base64.encodeToString(valueBytes, Base64.NO_WRAP);
            event.setEventValue(v);
        }
        idCol = cursor.getColumnIndex("l_i");
        valueBytes = cursor.getBlob(idCol);
        if (valueBytes != null && valueBytes.length > 0) {
            byte[] realBytes = ByteCodec.decode(valueBytes);
            if (realBytes != null && realBytes.length > 0) {
                try {
                    String str = new String(realBytes, "UTF-8");
                    event.setLocation(str);
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }

        idCol = cursor.getColumnIndex("e_t");
        event.setTime(cursor.getLong(idCol));
        idCol = cursor.getColumnIndex("m_n");
        event.setModuleName(cursor.getString(idCol));
        idCol = cursor.getColumnIndex("n_t");
        event.setNetworkType(cursor.getInt(idCol));
        idCol = cursor.getColumnIndex("u_t");
        event.setUploadType(cursor.getInt(idCol));
        idCol = cursor.getColumnIndex("f_i");
        event.setFromId(cursor.getInt(idCol));
        idCol = cursor.getColumnIndex("h_u");
        event.setUsed(cursor.getInt(idCol));
        idCol = cursor.getColumnIndex("ses_i");
        event.setSessionID(cursor.getString(idCol));

        idCol = cursor.getColumnIndex("v_c");
        event.setVersionCode(cursor.getInt(idCol));

        idCol = cursor.getColumnIndex("v_n");
        event.setVersionName(cursor.getString(idCol));

        idCol = cursor.getColumnIndex("c_i");
        event.setChannel(cursor.getString(idCol));

        idCol = cursor.getColumnIndex("str_i");
        event.setStrategyId(cursor.getString(idCol));

        eventList.add(event);
    }

    /**
     * Selects unused events (h_u=0) whose time is at or after the overdue cutoff. There is no
     * ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    private List<AppEvent> queryRecentEvents(boolean dataLimit) {
        List<AppEvent> eventList = new ArrayList<>();
        Cursor cursor = null;
        try {
            long theDayMillis = TimeUtils.todayStartMillis();
            long theTime = theDayMillis - Config.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            String where = "e_t>=? and h_u=0";
            SQLiteDatabase db = getReadableDb();
            String[] projection = new String[]{"*"};
            cursor = db.query("t_e",
                    projection, where, new String[]{String.valueOf(theTime)},
                    null, null, null,
                    dataLimit ? String.valueOf(Config.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()) : null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    readEvent(eventList, cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return eventList;
    }

    /**
     * Same filter as queryRecentEvents plus u_t equal to the AUTO ordinal, which matches the int
     * stored from getUploadType(). This method has no catch block, so query errors propagate.
     */
    private List<AppEvent> queryAutoEvents(boolean dataLimit) {
        List<AppEvent> eventList = new ArrayList<>();
        Cursor cursor = null;
        try {
            long theDayMillis = TimeUtils.todayStartMillis();
            long theTime = theDayMillis - Config.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            String where = "u_t=? and e_t>=? and h_u=0";
            SQLiteDatabase db = getReadableDb();
            String[] projection = new String[]{"*"};
            cursor = db.query("t_e",
                    projection, where,
                    new String[]{String.valueOf(UploadMode.AUTO.ordinal()),
                            String.valueOf(theTime)}, null, null, null,
                    dataLimit ? String.valueOf(Config.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()) : null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    readEvent(eventList, cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return eventList;
    }

    private EventBatch queryDefaultBatch(boolean dataLimit) {
        return queryBatch(null, dataLimit);
    }

    /**
     * srcApp only sets the source type. Both parts are always queried, split by whether m_n equals
     * the SDK module name. Each query has its own limit, so with a limit of 100 a batch can hold
     * up to 200 events. A list is set on the batch only when its query returned rows.
     */
    private EventBatch queryBatch(String srcApp, boolean dataLimit) {
        EventBatch b = new EventBatch();
        List<AppEvent> sdkEvents = new ArrayList<>();
        Cursor sdkCursor = null;
        List<AppEvent> moduleEvents = new ArrayList<>();
        Cursor moduleCursor = null;
        try {
            int batchCount = 0;
            // The source type decides which part's session id insertBatch later returns: the
            // SDK part (0) for the ad SDK's events, the module part (1) for the others.
            if ("StarkSDK".equals(srcApp)) {
                b.setSourceType(0);
            } else {
                b.setSourceType(1);
            }

            String where = "e_t>=? and h_u=0 and m_n=?";
            SQLiteDatabase db = getReadableDb();
            String[] projection = new String[]{"*"};
            long theDayMillis = TimeUtils.todayStartMillis();
            long theTime = theDayMillis - Config.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            sdkCursor = db.query("t_e",
                    projection, where,
                    new String[]{String.valueOf(theTime), "StarkSDK"}, null, null, null,
                    dataLimit ? String.valueOf(Config.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()) : null);
            if (sdkCursor != null && sdkCursor.moveToFirst()) {
                do {
                    readEvent(sdkEvents, sdkCursor);
                } while (sdkCursor.moveToNext());
                b.setSdkEvents(sdkEvents);
                batchCount += sdkEvents.size();
            }

            where = "e_t>=? and h_u=0 and m_n!=?";
            db = getReadableDb();
            projection = new String[]{"*"};
            theDayMillis = TimeUtils.todayStartMillis();
            theTime = theDayMillis - Config.MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT.getValue();
            moduleCursor = db.query("t_e",
                    projection, where,
                    new String[]{String.valueOf(theTime), "StarkSDK"}, null, null, null,
                    dataLimit ? String.valueOf(Config.MAX_EVENT_COUNT_FOR_UPLOAD.getValue()) : null);
            if (moduleCursor != null && moduleCursor.moveToFirst()) {
                do {
                    readEvent(moduleEvents, moduleCursor);
                } while (moduleCursor.moveToNext());
                b.setModuleEvents(moduleEvents);
                batchCount += moduleEvents.size();
            }

            // The total is the sum of the two parts, for example 40 SDK events and 25 module
            // events give 65.
            b.setTotalCount(batchCount);
        } catch (Exception e) {
        } finally {
            if (sdkCursor != null) {
                sdkCursor.close();
            }
            if (moduleCursor != null) {
                moduleCursor.close();
            }
        }
        return b;
    }

    /**
     * Not null-checked by callers. Errors from the helper are caught by the caller's own exception
     * handler, except in queryAutoEvents.
     */
    private SQLiteDatabase getReadableDb() {
        if (!inMemory) {
            return dbHelper.getReadableDatabase();
        } else {
            return memoryDb;
        }
    }

    /**
     * For the file database, failure to open it is reported with error code 8 and gives null,
     * which every writing caller checks before use.
     */
    @CheckResult
    @Nullable
    private SQLiteDatabase getWritableDb() {
        if (!inMemory) {
            try {
                return dbHelper.getWritableDatabase();
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putString("_e", e.getMessage());
                EventLogger.reportErrorCode(8);
            }

            return null;
        } else {
            return memoryDb;
        }
    }

    /**
     * Copies one t_s row into the session. The event ids come from the g_i comma list, which
     * rollbackSession places back into SQL unchanged.
     */
    private void readSession(EventSession s, Cursor cursor) {
        int col = cursor.getColumnIndex("_ID");
        s.setId(cursor.getLong(col));
        col = cursor.getColumnIndex("t_i");
        s.setSessionToken(cursor.getString(col));
        col = cursor.getColumnIndex("g_i");
        s.setEventIds(cursor.getString(col));
        col = cursor.getColumnIndex("r_c");
        s.setRetryCount(cursor.getInt(col));
        col = cursor.getColumnIndex("a_t");
        s.setAddTime(cursor.getLong(col));
        col = cursor.getColumnIndex("u_t");
        s.setUploadType(cursor.getInt(col));
    }
}
