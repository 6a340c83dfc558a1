package app.storage;

/**
 * Upload sessions: the event ids sent together, a token, retries, when it was made, its mode.
 */
class SessionTableSql {
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS t_s (_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "g_i TEXT, t_i TEXT, r_c INTEGER, a_t INTEGER, u_t INTEGER)";
}
