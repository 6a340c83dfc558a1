package app.storage;

/**
 * Events: name, encoded value and location, time, module, upload mode, network, whether a
 * session holds it, source, session, version, channel and upload strategy.
 */
class EventTableSql {
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS t_e (_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "e_n INTEGER, e_v BLOB, l_i BLOB, e_t INTEGER, m_n TEXT, u_t INTEGER, n_t INTEGER, h_u INTEGER, "
            + "f_i INTEGER, ses_i TEXT, v_c INTEGER, v_n TEXT, c_i TEXT, str_i TEXT)";
}
