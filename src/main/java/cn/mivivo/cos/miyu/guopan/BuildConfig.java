package cn.mivivo.cos.miyu.guopan;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
