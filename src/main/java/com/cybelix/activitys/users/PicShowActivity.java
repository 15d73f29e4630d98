package com.cybelix.activitys.users;

/**
 * 图片查看页：显示传入的图片列表("com.pp.picList"，从"com.pp.picIndex"开始)，
 * "com.pp.isEdit"为true时可删除，并以201返回删除后的列表。
 * 与PicShowBenifitActivity是同一个界面。
 */
public class PicShowActivity extends PicShowBenifitActivity {
}
