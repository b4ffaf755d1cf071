package category;

import com.jaltetor.actExpert.Category2;

/**
 * A category shown as a button of the picker, with the group (row) it sits in and whether it is
 * the current choice.
 */
public class ArticleTypeItem extends Category2 {
    public boolean selected = false;
    public ArticleTypeGroup group;
}
