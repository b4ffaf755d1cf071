package com.jaltetor.actArticleEdit;

/**
 * Holds a label, a count and a time value, all given at construction.
 */
public class ArticleRecord {
    public String label;
    public int count;
    public long timestamp;

    public ArticleRecord(String label, int count, long date) {
        this.label = label;
        this.count = count;
        this.timestamp=date;
    }
}
