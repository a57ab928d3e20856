package com.solvilor.greenw.student.model;

/**
 * 管理界面的图片信息
 */
public class ImageInfo {
}
