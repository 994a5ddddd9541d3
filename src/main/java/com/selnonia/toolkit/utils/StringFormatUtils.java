/*
 * Formats byte counts as short strings with 1024-based units and one truncated decimal,
 * URL-encodes parameter values, and treats null, empty or the text null as empty.
 */
package com.selnonia.toolkit.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 大小,URL等格式化工具类
 */
public final class StringFormatUtils {

    /**
     * Each thread gets its own ParamBuilder, created with a 256 buffer size on that thread's first
     * get.
     */
    private static ThreadLocal<ParamBuilder> builderLC = new ThreadLocal<ParamBuilder>() {
        @Override
        protected ParamBuilder initialValue() {
            return new ParamBuilder(256, "appendParam");
        }
    };

    /**
     * Divides by 1024 per unit step, so 1536 gives "1.5K" and 1023 gives "1023B"; negative sizes
     * and sizes of 1024 T or more are printed as raw bytes.
     */
    public static String formatSize(long size) {

        String strSize = null;
        if (size < 1024) {
            strSize = size + "B";
        } else if (size < 1024 * 1024) {
            float data = size * 1.0f / 1024;
            strSize = formatOneDecimal(data);
            strSize += "K";
        } else if (size < 1024 * 1024 * 1024) {
            float data = size * 1.0f / (1024 * 1024);
            strSize = formatOneDecimal(data);
            strSize += "M";
        } else if (size < 1024 * 1024 * 1024 * 1024L) {
            float data = size * 1.0f / (1024 * 1024 * 1024);
            strSize = formatOneDecimal(data);
            strSize += "G";
        } else if (size < 1024L * 1024 * 1024 * 1024 * 1024) {
            float data = size * 1.0f / (1024 * 1024 * 1024);
            data /= 1024;
            strSize = formatOneDecimal(data);
            strSize += "T";
        } else {
            strSize = size + "B";
        }
        return strSize;
    }


    public static String formatOneDecimal(float f) {
        // Keeps only the first digit after the point without rounding, so 1.99f becomes "1.9".
        String s = f + "";
        int index = s.indexOf(".") + 1;
        String pre = s.substring(0, index);
        String sub = s.substring(index);
        if (sub.length() >= 1) {
            pre += sub.substring(0, 1);
        } else {
            pre += sub;
        }
        return pre;
    }

    /**
     * 拼接Url字段 通过urlencode进行转码 以避免url中包含+,&,?需要转码
     */
    public static String encodeUrlValue(String value) {
        // Null, empty and any casing of "null" become an empty string; other values are
        // form-encoded as UTF-8, so a space becomes "+".
        if (StringFormatUtils.isNullOrEmpty(value)) {
            value = "";
        } else {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        return value;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || "".equals(value) || "null".equals(value)
                || (value.length() == 4 && value.toLowerCase().equals("null"));
    }
}
