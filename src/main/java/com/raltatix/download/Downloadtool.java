/*
 * Static wrappers that forward each call unchanged to the Mytool method of the same name; the
 * download classes use logs and stringtoMap from here.
 */
package com.raltatix.download;

import com.privelin.Mytool;

import java.util.Map;

public class Downloadtool {
    public static void logs(Object msg) {
        Mytool.logs(msg);
    }

    public static String qwbzj(String sqlcode, String strFront, String strBack) {
        return Mytool.qwbzj(sqlcode, strFront, strBack);
    }

    public static void xcwj(String path, String data) {
        Mytool.xcwj(path, data);
    }

    public static Map<String, String> stringtoMap(String str) {
        return Mytool.stringtoMap(str);
    }

}
