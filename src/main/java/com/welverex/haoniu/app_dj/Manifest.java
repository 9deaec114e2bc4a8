/*
 * Holds the name of the app's custom JPush message permission as a string constant.
 */
package com.welverex.haoniu.app_dj;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.welverex.haoniu.app_dj.permission.JPUSH_MESSAGE";
    }
}
