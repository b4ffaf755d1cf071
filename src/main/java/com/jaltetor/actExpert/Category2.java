/*
 * Defines the content categories, each keyed by a type string plus a numeric id, and the user's
 * saved arrangement of them. Built-in lists come from getDefaultCategories and getAllCategories,
 * which build fresh objects on every call. toJsonSelection saves the selected and unselected lists
 * as JSON, and loadUserSelection rebuilds both lists from that JSON. The remaining static helpers
 * map an Article's per-type category ids to keys, names, type/id pairs and sort column names.
 */
package com.jaltetor.actExpert;

import android.support.v4.util.Pair;

import app.http.SafeJsonArray;
import app.http.SafeJsonObject;

import app.user.AppPrefs;

import dao.Article;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Category2 implements CategoryItem {
    /**
     * Together with itemId this forms the key "type_itemId" that every lookup and the stored JSON
     * use.
     */
    public String type;
    public int itemId;
    public String name; //名字
    /**
     * Groups categories of one kind: 4 for InsType, 2 for Treasure, 3 for Crowd and 0 for the
     * article categories.
     */
    public int section;
    public boolean editable=true;//名称是否可修改,类别固定的不可修改
    public boolean selectable=true;//是否展示出来供选择

    public Category2(){}
    public Category2(String type, int itemId, String name, int s) {
        this.type = type;
        this.itemId = itemId;
        this.name = name;
        this.section = s;
    }
    public Category2(String type, int itemId, String name, int s, boolean editable, boolean selectable) {
        this.type = type;
        this.itemId = itemId;
        this.name = name;
        this.section = s;
        this.editable = editable;
        this.selectable = selectable;
    }
    @Override
    public String getId() {
        // For example, type "TreasureCategory" with itemId 2 gives "TreasureCategory_2", the same
        // format that toJsonSelection writes and keyFromIds builds.
        return type + "_" + itemId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String s) {
        name = s;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean isVisible() {
        return selectable;
    }

    /**
     * 默认的类别，每个类别都有一个对应的section
     */
    public static List<Category2> getDefaultCategories(){
        // The list and its objects are new on each call, so callers may rename or reorder them
        // without affecting later calls.
        List<Category2> l = new ArrayList<>();
        //InsType
        l.add(new Category2("InsTypeCategory", 1, "推荐", 4, false, false));
        l.add(new Category2("InsTypeCategory", 2, "原创", 4, false, false));
        l.add(new Category2("InsTypeCategory", 3, "计划书", 4));
        l.add(new Category2("InsTypeCategory", 4, "案例", 4));
        l.add(new Category2("InsTypeCategory", 5, "招聘", 4));
        //TreasureCategory
        l.add(new Category2("TreasureCategory", 1, "健康", 2));
        l.add(new Category2("TreasureCategory", 2, "教育", 2));
        l.add(new Category2("TreasureCategory", 3, "养老", 2));
        l.add(new Category2("TreasureCategory", 4, "财富", 2));
        //CrowdCategory
        l.add(new Category2("CrowdCategory", 1, "健身", 3));
        l.add(new Category2("CrowdCategory", 2, "旅行", 3));
        l.add(new Category2("CrowdCategory", 3, "养生", 3));
        l.add(new Category2("CrowdCategory", 4, "美食", 3));

        return l;
    }

    /**
     * 根据系统初始value 获取某个类型的所有分类，section 用来分组
     */
    public static List<Category2> getCategoriesBySection(int section) {
        // Section 0 has no entries in the default list, so it is served by the article list
        // instead.
        if(section == 0){
            return getArticleCategories();
        }
        List<Category2> all = getDefaultCategories();
        List<Category2> newList = new ArrayList<>();
        for (int i=0; i< all.size(); i++) {
            Category2 c = all.get(i);
            // For example, section 2 yields the four Treasure entries, and a section with no
            // entries yields an empty list.
            if (c.section == section) {
                newList.add(c);
            }
        }
        return newList;
    }

    /**
     * 把可编辑的筛选条件转换成json, 用于存储
     */
    public static String toJsonSelection(List<Category2> selection, List<Category2> others) {
        // The result has the form {"selArr":[{"id","name"}...],"otherArr":[...]}, with each list's
        // order kept; loadUserSelection reads this shape back.
        SafeJsonArray selArr = new SafeJsonArray();
        SafeJsonObject item;
        Category2 cc;
        for (int i2=0; i2<selection.size(); i2++) {
            cc = selection.get(i2);
            item = new SafeJsonObject();
            item.putString("id", cc.type + "_"  + cc.itemId);
            item.putString("name", cc.name);
            selArr.put(item);
        }

        SafeJsonArray otherArr = new SafeJsonArray();
        for (int i2=0; i2 < others.size(); i2++) {
            cc = others.get(i2);
            item = new SafeJsonObject();
            item.putString("id", cc.type + "_"  + cc.itemId);
            item.putString("name", cc.name);
            otherArr.put(item);
        }

        SafeJsonObject json = new SafeJsonObject();
        json.putArray("selArr", selArr);
        json.putArray("otherArr", otherArr);
        return json.toString();
    }

    /**
     * 特殊处理，保证系统自定的都存在，系统定义的不能被删除
     * 1。根据用户存储的状态，重新组织状态
     * 2。提供默认的显示状态
     */
    public static void loadUserSelection(List<Category2> selection, List<Category2> others) {
        //取存储的状态
        String json = AppPrefs.getString("userArtType");
        // An empty stored string means nothing was saved yet, so the built-in default split is
        // used.
        int len = json.length();
        if (len < 1) { //没有设置
            List<Category2> all = getAllCategories();
            // getAllCategories returns 13 default plus 4 article entries (17 in all), so indices 0
            // to 12 are selected and the four article entries at 13 to 16 are unselected.
            int dividerIdx= all.size()-4; //默认设置成前面部分被选中
            for (int i=0; i<dividerIdx; i++) {
                selection.add(all.get(i));
            }
            if (others != null) { //前面被勾选了，后面的就没有被勾选
                for (int i=dividerIdx; i< all.size(); i++) {
                    others.add(all.get(i));
                }
            }
            return;
        }
        SafeJsonObject uJson = SafeJsonObject.parse(json);
        SafeJsonArray arr = uJson.getContentArray("selArr");
        List<Category2> all = getAllCategories();
        // Every known category starts in unplaced, keyed by its "type_itemId" id; anything still
        // left there after both stored arrays are read is handled at the end.
        HashMap<String, Category2> unplaced = new HashMap<>(); //用来捡漏掉的
        HashMap<String, Category2> placed = new HashMap<>(); //用id去重
        for (int i=0; i<all.size(); i++) {
            Category2 c = all.get(i);
            unplaced.put(c.type + "_" +  c.itemId, c);
        }
        String id;
        Category2 c;
        String name;
        // The stored order decides the selection order. Stored ids that match no known category
        // are skipped, so only built-in categories can ever come back.
        for (int i=0; i<arr.length(); i++) {
            SafeJsonObject jsonVal = arr.getObject(i);
            id = jsonVal.getStringOrEmpty("id");
            if (placed.containsKey(id)) { //避免重复的id
                continue;
            }
            name = jsonVal.getStringOrEmpty("name");
            if (unplaced.containsKey(id)) { //存在
                c = unplaced.get(id);
                // Fixed categories keep their built-in name even if the stored JSON has a
                // different one.
                if (c.editable) { //可编辑的，取存储的名字
                    c.name = name;
                }
                selection.add(c);
                unplaced.remove(id); //去掉已经置换的
                placed.put(id, c);
            }
        }
        //组装未选中的
        if (others == null) {
            // When the caller passes null, the unselected entries are still consumed from unplaced
            // but go into a discarded list. The caller then gets only the selection plus leftovers.
            others = new ArrayList<>();
        }
        // Same matching as for selArr, but matched entries go to the unselected list. An id
        // already placed from selArr stays selected.
        arr = uJson.getContentArray("otherArr");
        for (int i=0; i<arr.length(); i++) {
            SafeJsonObject jsonVal = arr.getObject(i);
            id = jsonVal.getStringOrEmpty("id");
            if (placed.containsKey(id)) { //避免重复的id
                continue;
            }
            name = jsonVal.getStringOrEmpty("name");
            if (unplaced.containsKey(id)) { //存在
                c = unplaced.get(id);
                if (c.editable) { //可编辑的，取存储的名字
                    c.name = name;
                }
                others.add(c);
                unplaced.remove(id); //去掉已经置换的
                placed.put(id, c);
            }
        }
        // Known categories that appear in neither stored array end up selected, appended in
        // HashMap iteration order rather than list order.
        Category2[] array = unplaced.values().toArray(new Category2[0]);
        if (array != null && array.length > 0) { //捡漏后剩下的放入选中列表
            for (int i=0; i<array.length; i++) {
                selection.add(array[i]);
            }
        }
    }
    /**
     * 读取用户选中的类别
     */
    public static List<Category2> loadSelectedCategories() {
        ArrayList<Category2> selectedList = new ArrayList<>();
        // Passing null for others keeps only the selected entries and the leftovers.
        loadUserSelection(selectedList, null);
        return selectedList;
    }

    /**
     * 系统定义的都在这里，并且排序
     * 不解析用户数据，只是把文章数据填好
	 */
    public static List<Category2> getAllCategories() {
        List<Category2> cates = getDefaultCategories();
        // The article entries go last, so the default split in loadUserSelection leaves exactly
        // these four unselected.
        cates.add(new Category2("articleCategory", 1, "分类1", 0));
        cates.add(new Category2("articleCategory", 2, "分类2", 0));
        cates.add(new Category2("articleCategory", 3, "分类3", 0));
        cates.add(new Category2("articleCategory", 4, "分类4", 0));
        return cates;
    }
    public static List<Category2> getArticleCategories() {
        List<Category2> cates = new ArrayList<>();
        cates.add(new Category2("articleCategory", 1, "分类1", 0));
        cates.add(new Category2("articleCategory", 2, "分类2", 0));
        cates.add(new Category2("articleCategory", 3, "分类3", 0));
        cates.add(new Category2("articleCategory", 4, "分类4", 0));
        return cates;
    }

    /**
	 * 根据名称找到对应的类别
	 */
    public static Category2 findCategoryByName(String name) {
        List<Category2> cates = getAllCategories();
        for (Category2 c : cates) {
            // Returns the first match in list order, comparing built-in names only, so user
            // renames are not seen here.
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * 根据类型和id找到对应的类别
     */
    public static Category2 findCategory(String type, int id) {
        // Id 10 of articleCategory is not in the built-in list; it is made on the spot, and it
        // matches the fallback pair used by primaryCategory and allCategoryPairs.
        if (id == 10 && type.equals("articleCategory")) {
            return new Category2("articleCategory", 10, "个人介绍", 0);
        }
        List<Category2> cates = getAllCategories();
        for (Category2 c : cates) {
            if (c.itemId == id && c.type.equals(type)) {
                return c;
            }
        }
        return null;
    }

    public static int[] toIdArray(Article article) {
        // Fixed order: article, insInfo, treasure, crowd, insType.
        return new int[]{article.articleCategory, article.insInfoCategory, article.treasureCategory, article.crowdCategory, article.insTypeCategory};
    }
    /**
     * 根据名称找到对应的类别, 从用户排列的所有类别中查
     */
    public static Category2 findSelectedByName(String name) {
        ArrayList<Category2> cates = new ArrayList<>();
        // The same list receives both parts, so cates holds the selected entries, then the
        // unselected ones, then the leftovers, with the user's stored names applied.
        loadUserSelection(cates, cates);
        for (int i2 = 0; i2< cates.size() ; i2++) {
            Category2 cc = cates.get(i2);
            if (cc.name.equals(name)) {
                return cc;
            }
        }
        return null;
    }

    public static String getNameFromIds(Article article) {
        // The key is matched against the user's arrangement, so the returned name reflects any
        // rename; it returns "" when nothing matches.
        String typeKey = keyFromIds(article);
        ArrayList<Category2> cates = new ArrayList<>();
        loadUserSelection(cates, cates);
        for (int i2 = 0; i2< cates.size() ; i2++) {
            Category2 cc = cates.get(i2);
            if (cc.getId().equals(typeKey)) {
                return cc.name;
            }
        }
        return "";
    }
    public static String keyFromIds(Article article) {
        // Checks run in the order insType, treasure, crowd, article, and the first positive id
        // wins; with all of them at 0 the key falls back to "InsTypeCategory_4".
        if (article.insTypeCategory > 0) {
            return "InsTypeCategory_" + article.insTypeCategory;
        } else if (article.treasureCategory > 0) {
            return "TreasureCategory_" + article.treasureCategory;
        } else if (article.crowdCategory > 0) {
            return "CrowdCategory_" + article.crowdCategory;
        }else if (article.articleCategory > 0) {
            return "articleCategory_" + article.articleCategory;
        }
        return "InsTypeCategory_4";
    }

    /**
     * 从文章的各分类id中获取分类名称
     */
    public static String[] namesFromIds(Article article) {
        List<String> nameList = new ArrayList<>();
        Category2 cc;
        // Names are collected in the order article, insInfo, treasure, crowd, insType; ids of 0 or
        // below, and ids that findCategory doesn't resolve, add nothing.
        if (article.articleCategory > 0) {
            cc = findCategory("articleCategory", article.articleCategory);
            if (cc != null) {
                nameList.add(cc.name);
            }
        }
        if (article.insInfoCategory > 0) {
            cc = findCategory("InsInfoCategory", article.insInfoCategory);
            if (cc != null) {
                nameList.add(cc.name);
            }
        }
        if (article.treasureCategory > 0) {
            cc = findCategory("TreasureCategory", article.treasureCategory);
            if (cc != null) {
                nameList.add(cc.name);
            }
        }
        if (article.crowdCategory > 0) {
            cc = findCategory("CrowdCategory", article.crowdCategory);
            if (cc != null) {
                nameList.add(cc.name);
            }
        }
        if (article.insTypeCategory > 0) {
            cc = findCategory("InsTypeCategory", article.insTypeCategory);
            if (cc != null) {
                nameList.add(cc.name);
            }
        }
        return nameList.toArray(new String[0]);
    }
	
    /**
     * 主要分类，在有多个分类的时候，仅返回一个
     */
    public static Pair<String, Integer> primaryCategory(Article article) {
        // The priority here is treasure, crowd, insType, insInfo, article, which differs from
        // keyFromIds.
        if (article.treasureCategory > 0) {
            return new Pair<>("TreasureCategory", article.treasureCategory);
        }
        if (article.crowdCategory > 0) {
            return new Pair<>("CrowdCategory", article.crowdCategory);
        }
        if (article.insTypeCategory > 0) {
            return new Pair<>("InsTypeCategory", article.insTypeCategory);
        }
        if (article.insInfoCategory > 0) {
            return new Pair<>("InsInfoCategory", article.insInfoCategory);
        }
        if (article.articleCategory > 0) {
            return new Pair<>("articleCategory", article.articleCategory);
        }
        return new Pair<>("articleCategory", 10);
    }

    /**
     * 返回文章中不为0的类别
     */
    public static List<Pair<String, Integer>> allCategoryPairs(Article article) {
        List<Pair<String, Integer>> ll = new ArrayList<>();
        // Same order as primaryCategory, so the first element always equals primaryCategory's
        // result.
        if (article.treasureCategory > 0) {
            ll.add(new Pair<>("TreasureCategory", article.treasureCategory));
        }
        if (article.crowdCategory > 0) {
            ll.add(new Pair<>("CrowdCategory", article.crowdCategory));
        }
        if (article.insTypeCategory > 0) {
            ll.add(new Pair<>("InsTypeCategory", article.insTypeCategory));
        }
        if (article.insInfoCategory > 0) {
            ll.add(new Pair<>("InsInfoCategory", article.insInfoCategory));
        }
        if (article.articleCategory > 0) {
            ll.add(new Pair<>("articleCategory", article.articleCategory));
        }
        if (ll.size() == 0) {
            ll.add(new Pair<>("articleCategory", 10));
        }
        return ll;
    }
	
	//-------------数据排序的序列定义------------

    /**
     * 获取某个类别的排序顺序，通过传入类别和id来判定
     * @param smallCategoryType Class小类名
     * @param decendOrder true 逆序排 false正序排
     */
    public static String sortField(String smallCategoryType, int id, boolean decendOrder) {
        String cname;
        // "isRecommend" and any unrecognized type share the default branch and return the sort01
        // column directly, ignoring id.
        switch (smallCategoryType) {
            case "TreasureCategory":
                cname = "TreasureSort";
                break;
            case "CrowdCategory":
                cname = "CrowdSort";
                break;
            case "InsTypeCategory":
                cname = "InsTypeSort";
                break;
            case "InsInfoCategory":
                cname = "InsInfoSort";
                break;
            case "articleCategory":
                cname = "articleSort";
                break;
            case "isRecommend":
            default:
                if (decendOrder) {
                    return "sort01 desc";
                }
                return "sort01";
        }
        // Only ids 2 to 4 add a suffix. For example, ("CrowdCategory", 3, true) gives "CrowdSort3
        // desc", while ids 1 or 5 give plain "CrowdSort".
        if (id > 1 && id < 5) {
            cname = cname + id;
        }
        if (decendOrder) {
            return cname + " desc";
        }
        return cname;
    }
    public String getSortOrder(boolean reverse) {
        // Uses this instance's type and itemId, with reverse choosing descending order.
        return sortField(type, itemId, reverse);
    }
}
