/*
 * Fixed build metadata: a release build with debugging off, plus the package name, version name
 * and version code.
 */
package com.zalbera;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.zalbera";
    public static final String VERSION_NAME = "10.15";
    public static final int VERSION_CODE = 115;
}
