/*
 * Concrete singleton cache whose typed getters all go through fetch with a parser for their target
 * type, returning the caller's default whenever fetch yields null.
 */
package app.config;

class DefaultConfigCache extends ConfigCache {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object every time.
     */
    private static DefaultConfigCache instance = new DefaultConfigCache();

    public static DefaultConfigCache getInstance(){
        return instance;
    }

    private DefaultConfigCache(){
    }

    @Override
    public String getString(String key, String defValue) {
        String result = fetch(key, new ValueParser<String>() {

            public String parseString(String value){
                return value;
            }

            @Override
            public String parse(String value) {
                return parseString(value);
            }

        });
        // Empty strings never reach the parser, so an empty value also yields the default.
        return result == null ? defValue : result;
    }

    @Override
    public long getLong(String key, long defValue) {
        Long result = fetch(key, new ValueParser<Long>() {

            public Long parseLong(String value){
                // An invalid number makes parseLong throw, which fetch swallows before trying the
                // next source; "12" gives 12, while "1.5" falls through.
                return Long.parseLong(value);
            }

            @Override
            public Long parse(String value) {
                return parseLong(value);
            }

        });
        return result == null ? defValue : result.longValue();
    }

    @Override
    public double getDouble(String key, double defValue) {
        Double result = fetch(key, new ValueParser<Double>() {

            public Double parseDouble(String value){
                return Double.parseDouble(value);
            }

            @Override
            public Double parse(String value) {
                return parseDouble(value);
            }
        });
        return result == null ? defValue : result.doubleValue();
    }

}
