/*
 * Static Integer parse that adds no rules of its own; input handling is entirely the called
 * NumberParser method's.
 */
package org.c.a.device;

import org.c.versions.NumberParser;

public class IntegerConverter {
    /**
     * Delegates entirely to NumberParser.getTimestamp.
     */
    public static Integer parseInteger(String value) {
        return NumberParser.getTimestamp(value);

    }
}
