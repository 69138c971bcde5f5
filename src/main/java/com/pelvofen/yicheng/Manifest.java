/*
 * Declares the custom permission name that MainActivity requires of anyone sending to its
 * broadcast receivers.
 */
package com.pelvofen.yicheng;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义用来收发消息的相关权限
         */
        public static final java.lang.String JPUSH_MESSAGE = "com.pelvofen.yicheng.permission.JPUSH_MESSAGE";
    }
}
