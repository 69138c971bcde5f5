package com.pelvofen.yicheng;

/**
 * 自动生成的帮助类，报告用于调试的适应面，它是基于{@link BuildConfig}字段
 * 应该使用应用程序相同的软件包。
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
