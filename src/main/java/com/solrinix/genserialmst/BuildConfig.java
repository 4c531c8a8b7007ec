package com.solrinix.genserialmst;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.solrinix.genserialmst";// 应用ID
    public static final String BUILD_TYPE = "release";// 生成版本
    public static final String VERSION_NAME = "3.30.51";// 一级版本.二级版本.三级版本
    public static final int VERSION_CODE = 33051;// 版本号(一级版本+二级版本+三级版本)

}
