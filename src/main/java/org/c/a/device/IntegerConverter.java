package org.c.a.device;

import org.c.a.util.NumberParser;

public class IntegerConverter {
    /**
     * Delegates entirely to NumberParser.parse.
     */
    public static Integer parseInteger(String value) {
        return NumberParser.parse(value);
    }
}
