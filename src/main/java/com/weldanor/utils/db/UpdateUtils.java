/*
 * Groups an enum that pairs each listed app with a fixed Android package name, read through
 * getPackagePath; it holds no other code.
 */
package com.weldanor.utils.db;

public class UpdateUtils {

    /**
     * The maker's other apps, by package.
     */
    public enum Application {
        EWUS("com.draralia.drwidget_ewus");

        private final String packagePath;

        Application(String packagePath) {
            this.packagePath = packagePath;
        }

        public String getPackagePath() {
            return packagePath;
        }
    }
}
