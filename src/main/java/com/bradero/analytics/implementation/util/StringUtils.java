package com.bradero.analytics.implementation.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

public class StringUtils {

    /**
     * Quotes a value for a config line: a"b\c becomes "a\"b\\c"; unArg reverses it.
     */
    public static String arg(String value) {
        // Null becomes bare null, unquoted, so unArg gives back the string "null", not null.
        if (value == null) return "null";
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * A value that is not quoted is returned as it is.
     */
    public static String unArg(String value) {
        // A string shorter than 2 characters is returned as is, including a lone quote.
        if (value == null || value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\"")) {
            return value;
        }

        StringBuilder result = new StringBuilder(value.length());
        for (int i = 1; i < value.length() - 1; i++) {
            char c = value.charAt(i);
            // A backslash takes the next character literally: "a\"b" gives a"b. A backslash just
            // before the closing quote is kept.
            if (c == '\\' && i + 1 < value.length() - 1) {
                c = value.charAt(++i);
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * A format that does not match its arguments gives the format and the arguments as they are.
     */
    public static String tryFormatString(String format, Object... args) {
        try {
            // A mismatch falls back: ("%d", "x") gives "%d [x]".
            return String.format(format, args);
        } catch (Exception e) {
            return format + " " + Arrays.toString(args);
        }
    }

    public static byte[] getUTF8Bytes(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is never reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives "key=value&key=value"; with encode, keys and values are URL-encoded.
     */
    public static String encodeURLParams(Map<String, Object> params, boolean encode) {
        StringBuilder result = new StringBuilder();
        // Follows the map's iteration order. A null value becomes "null", and an empty map gives
        // "". URLEncoder turns a space into +.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (result.length() > 0) result.append('&');
            String value = String.valueOf(e.getValue());
            result.append(encode ? encodeURL(e.getKey()) : e.getKey());
            result.append('=');
            result.append(encode ? encodeURL(value) : value);
        }
        return result.toString();
    }

    private static String encodeURL(String string) {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static float tryParseFloat(String string) {
        try {
            // Null or unparsable input gives 0.0f, the same as "0".
            return Float.parseFloat(string);
        } catch (Exception e) {
            return 0.0f;
        }
    }
}
