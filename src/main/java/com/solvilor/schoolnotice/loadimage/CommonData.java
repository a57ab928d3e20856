package com.solvilor.schoolnotice.loadimage;

/**
 * Holds constants shared by the image loader classes.
 */
public interface CommonData {
    public static final String DEFAULT_CACHE_DIR="worm_help";//缓存文件夹名称
}
