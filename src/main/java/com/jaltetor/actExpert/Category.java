/*
 * Keeps the user's article categories: a fixed default set of seven, each with an id, a name and
 * two flags, is the only source of category objects. The user's choice is a JSON string in prefs
 * under userArtADType, listing selected and other categories in order, with the names of editable
 * ones. buildCategoryJson writes that selArr/otherArr form. loadCategories reads it back and
 * merges it onto fresh defaults, so ids that are not defaults are dropped and defaults missing
 * from the string still show up as selected.
 */
package com.jaltetor.actExpert;

import app.http.SafeJsonArray;
import app.http.SafeJsonObject;
import app.user.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The static helpers read and write the public fields directly, and CategoryItem reaches them
 * through the getters.
 */
public class Category implements CategoryItem {
    @Override
    public String getId() {
        // The numeric id is returned as its decimal string, so id 21 gives "21".
        return ""+ id;
    }
    @Override
    public String getName() {
        return name;
    }
    @Override
    public void setName(String value) {
        name = value;
    }
    @Override
    public boolean isEditable() {
        return editable;
    }
    @Override
    public boolean isVisible() {
        return visible;
    }

    public int id;
    public String name;
    public boolean editable = true;
    public boolean visible = true;

    public Category() {
    }
    public Category(String name, int id, boolean editable, boolean visible) {
        this.id = id;
        this.name = name;
        this.editable = editable;
        this.visible = visible;
    }
    /**
     * Builds new objects on each call, so loadCategories can rename them without changing anyone
     * else's copies. Ids 1 to 3 are neither editable nor visible and the other four are both. When
     * nothing is stored, the last two entries are the ones left unselected.
     */
    static public List<Category> defaultCategories() {
        List<Category> list = new ArrayList<>();
        list.add(new Category("跳转", 1, false, false));
        list.add(new Category("观念", 2, false, false));
        list.add(new Category("健康", 3, false, false));
        list.add(new Category("养老", 4, true, true));
        list.add(new Category("理财", 5, true, true));
        list.add(new Category("分类1", 21, true, true));
        list.add(new Category("分类2", 22, true, true));
        return list;
    }


    /**
     * 生成保存分类的 json 字符串：{"selArr":[{"v":..,"n":..}],"otherArr":[...]}
     */
    public static String buildCategoryJson(List<Category> selectedCategories, List<Category> unselectedCategories) {
        SafeJsonArray arychecked = new SafeJsonArray();
        // Each list keeps its order in its array, and an empty list gives an empty array.
        for (int i=0; i<selectedCategories.size(); i++) {
            Category cat = selectedCategories.get(i);
            SafeJsonObject item = new SafeJsonObject();
            item.putInt("v", cat.id);
            item.putString("n", cat.name);
            arychecked.put(item);
        }
        SafeJsonArray aryunchecked = new SafeJsonArray();
        for (int i=0; i<unselectedCategories.size(); i++) {
            Category cat = unselectedCategories.get(i);
            SafeJsonObject item = new SafeJsonObject();
            item.putInt("v", cat.id);
            item.putString("n", cat.name);
            aryunchecked.put(item);
        }
        SafeJsonObject all = new SafeJsonObject();
        all.putArray("selArr", arychecked);
        all.putArray("otherArr", aryunchecked);
        return all.toString();
    }

    /**
     * 读取保存在 prefs 中的文章分类。
     * unselectedCategories 可以传入 null.
     */
    public static void loadCategories(List<Category> selectedCategories, List<Category> unselectedCategories) {
        String str = AppPrefs.getString("userArtADType");
        // An empty stored string means no saved choice. The first five defaults (ids 1 to 5) are
        // selected, and the last two (ids 21 and 22) go to the unselected list if one was passed.
        if (str.length() < 1) {
            List<Category> list = defaultCategories();
            // userArtADType 为空，使用默认
            for (int i = 0; i < list.size()-2; i++) {
                Category category = list.get(i);
                selectedCategories.add(category);
            }

            if(unselectedCategories != null) {
                for (int i = list.size()-2; i < list.size(); i++) {
                    Category category = list.get(i);
                    unselectedCategories.add(category);
                }
            }
            return;
        }

        SafeJsonObject json = SafeJsonObject.parse(str);

        // 从default 中添加缺少的。
        SafeJsonArray arr = json.getContentArray("selArr");
        List<Category> listAll = defaultCategories();
        // 为了合并类型和名称，所以提前生成此对象。
        HashMap<Integer, Category> hashMapAll = new HashMap<>();
        // 已经添加过的项目
        HashMap<Integer, Category> hashMapDone = new HashMap<>();
        for (int i=0; i<listAll.size(); i++) {
            Category item = listAll.get(i);
            hashMapAll.put(item.id, item);
        }
        // 先添加 selected 中的内容
        for (int i = 0; i < arr.length(); i++) {
            SafeJsonObject jItem = arr.getObject(i);
            // A missing v reads as 0, which is no default id, so such an entry falls through both
            // checks and is skipped.
            int type =  jItem.getIntOr("v", 0);
            // 只添加存在于 hashMapall 中的项目
            if(hashMapDone.containsKey(type)) {
                continue;
            }
            String name = jItem.getStringOrEmpty("n");
            if(hashMapAll.containsKey(type)) {
                Category cateItem = hashMapAll.get(type);
                // Only editable categories take the stored name, which is empty when n is missing.
                // Fixed categories keep their default name.
                cateItem.name = cateItem.editable?name:cateItem.name;

                selectedCategories.add(cateItem);

                // Taking the id out of hashMapAll keeps it from being placed twice and leaves only
                // unplaced defaults for the final step.
                hashMapAll.remove(type);
                hashMapDone.put(cateItem.id, cateItem);
            }
        }

        // With no list passed, otherArr entries still go into a local list. Their ids stay out of
        // the leftovers but are returned to nobody.
        if(unselectedCategories == null) {
            unselectedCategories = new ArrayList<>();
        }
        arr = json.getContentArray("otherArr");
        for (int i = 0; i < arr.length(); i++) {
            SafeJsonObject jItem = arr.getObject(i);
            int type =  jItem.getIntOr("v", 0);
            // 只添加存在于 hashMapall 中的项目
            String name = jItem.getStringOrEmpty("n");
            // An id already placed from selArr wins over the same id in otherArr.
            if(hashMapDone.containsKey(type)) {
                continue;
            }
            if(hashMapAll.containsKey(type)) {
                Category cateItem = hashMapAll.get(type);
                cateItem.name = cateItem.editable?name:cateItem.name;

                unselectedCategories.add(cateItem);

                hashMapAll.remove(type);
                hashMapDone.put(cateItem.id, cateItem);
            }
        }

        // Defaults named in neither array are appended to the selected list in HashMap iteration
        // order, not in default order. Example: selArr [{v:4,n:"X"},{v:1,n:"Y"}] with otherArr
        // [{v:22}] selects 养老 renamed X, then 跳转 with its own name, then ids 2, 3, 5 and 21. The
        // unselected list holds id 22 renamed to the empty string.
        Category[] leftCategories = hashMapAll.values().toArray(new Category[0]);
        if(leftCategories != null && leftCategories.length > 0) {
            for (int i=0; i<leftCategories.length; i++) {
                Category item = leftCategories[i];
                selectedCategories.add(item);
            }
        }
    }

    /**
     * Returns only the selected categories, in the order loadCategories built them.
     */
    public static List<Category> loadSelectedCategories(){
        ArrayList<Category> list = new ArrayList<>();
        loadCategories(list, null);
        return list;
    }


}
