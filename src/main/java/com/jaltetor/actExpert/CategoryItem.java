/*
 * Read access to a category's id, name and flags, plus renaming.
 */
package com.jaltetor.actExpert;

public interface CategoryItem {
    public String getId();
    public String getName();
    public void setName(String value);
    public boolean isEditable();
    public boolean isVisible();
}
