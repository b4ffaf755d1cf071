package category;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the category picker: the categories of one section, in display order.
 */
public class ArticleTypeGroup {
    public List<ArticleTypeItem> items = new ArrayList<>();
}
