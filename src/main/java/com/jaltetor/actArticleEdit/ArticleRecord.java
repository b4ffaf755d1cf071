package com.jaltetor.actArticleEdit;

/**
 * Holds a category name and type and an article id, all given at construction.
 */
public class ArticleRecord {
    public String catName;
    public int catType;
    public long articleId;

    public ArticleRecord(String catName, int catType, long articleId) {
        this.catName = catName;
        this.catType = catType;
        this.articleId=articleId;
    }
}
