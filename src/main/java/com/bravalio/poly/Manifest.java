/*
 * Holds the app's custom push-service permission name as a string constant.
 */
package com.bravalio.poly;

public final class Manifest {
    public static final class permission {
        public static final String poly="getui.permission.GetuiService.com.bravalio.poly";
    }
}
