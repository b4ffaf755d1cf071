package model;

/** A name with a number, e.g. a category for a picker. */
public class NameValue {
    public String name;
    public int value;

    public NameValue(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
