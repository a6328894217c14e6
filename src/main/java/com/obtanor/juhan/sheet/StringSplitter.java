package com.obtanor.juhan.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits template attribute values (options "a>b>c", columns "box.field,box.field") at a plain
 * character, not a regular expression. Every piece is kept, empty ones included: "a>>b" gives
 * "a", "", "b".
 */
public class StringSplitter {

    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + 1;
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
