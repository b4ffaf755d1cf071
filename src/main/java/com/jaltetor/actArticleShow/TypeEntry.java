/*
 * Record of an id and name, plus a download progress percentage and the path of the finished file.
 */
package com.jaltetor.actArticleShow;

public class TypeEntry {
    public int id;
    public String name;
    public int progress;//下载进度(百分比)
    public String path;//下载完成后的文件
    TypeEntry(int id,String name) {
        this.id=id;
        this.name=name;
    }
}
