package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event store's database: events (t_e) and upload sessions (t_s).
 */
class DbHelper extends SQLiteOpenHelper {

    DbHelper(Context context) {
        super(context, "xalex_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SessionTableSql.CREATE_SQL);
        db.execSQL(EventTableSql.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
