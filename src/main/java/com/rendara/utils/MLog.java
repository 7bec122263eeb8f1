/*
 * Every call here is discarded, since both logging methods have empty bodies.
 */
package com.rendara.utils;

public class MLog {
    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
