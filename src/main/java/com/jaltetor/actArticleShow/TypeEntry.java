package com.jaltetor.actArticleShow;

/**
 * Holds an id and a display name. Only classes in this package can create one.
 */
public class TypeEntry {
    public int id;
    public String name;
    TypeEntry(int id,String name) {
        this.id=id;
        this.name=name;
    }
}
