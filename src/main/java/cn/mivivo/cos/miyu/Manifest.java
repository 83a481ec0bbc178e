/*
 * Exposes the package's custom permission name as a compile-time string constant.
 */
package cn.mivivo.cos.miyu;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.mivivo.cos.miyu.permission.JPUSH_MESSAGE";
    }
}
