/*
 * Replaces each backslash-u escape that has exactly four hex digits with its char, leaving all
 * other text intact.
 */
package com.lz.localgamebkzs.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * \\uXXXX 形式的转义转成字符
 */
public class UnicodeUtil {

    private static final Pattern UNICODE_PATTERN = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    public static String unicodeToString(String str) {
        // Skips the regex work when no escape marker is present. null passes through unchanged.
        if (str == null || str.indexOf("\\u") < 0) {
            return str;
        }
        Matcher matcher = UNICODE_PATTERN.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char ch = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement keeps a decoded backslash or dollar sign from being read as
            // replacement syntax.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(ch)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
