/*
 * Permission name strings declared by this launcher, kept as constants so code and checks refer to
 * a single spelling.
 */
package com.huawei.launcher;

public final class Manifest {

    public static final class permission {
        public static final String INSTALL_SHORTCUT = "com.huawei.launcher.permission.INSTALL_SHORTCUT";
        public static final String READ_SETTINGS = "com.huawei.launcher.permission.READ_SETTINGS";
        public static final String UNINSTALL_SHORTCUT = "com.huawei.launcher.permission.UNINSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS = "com.huawei.launcher.permission.WRITE_SETTINGS";
    }
}
