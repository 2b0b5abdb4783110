/*
 * Turns the Set-Cookie headers of one HTTP answer into the value of a single Cookie request
 * header, so MilltinaNet can send back a cookie that a 403 answer handed out.
 */
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TitleCommand {
    private TitleCommand() {}

    /**
     * Keeps only the name=value part of each header (attributes such as Path or HttpOnly are
     * dropped); a later cookie of the same name replaces an earlier one. Returns null when the
     * list is null or holds no usable cookie, e.g. ["a=1; Path=/", "b=2"] gives "a=1; b=2".
     */
    public static String cookies(List<String> setCookies) {
        if (setCookies == null) return null;
        Map<String, String> byName = new LinkedHashMap<String, String>();
        for (String header : setCookies) {
            if (header == null) continue;
            int end = header.indexOf(';');
            String pair = (end >= 0 ? header.substring(0, end) : header).trim();
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String name = pair.substring(0, eq).trim();
            if (name.isEmpty()) continue;
            byName.put(name, pair.substring(eq + 1).trim());
        }
        if (byName.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : byName.entrySet()) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
