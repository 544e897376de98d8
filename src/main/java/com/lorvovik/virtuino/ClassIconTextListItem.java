package com.lorvovik.virtuino;

/**
 * One menu row: caption, drawable resource and the id the caller switches on.
 */
public class ClassIconTextListItem {
    public int id;
    private String text;
    private int icon;

    /**
     * Argument order is text, icon, id; icon and id are both int, so swapping them still compiles.
     */
    public ClassIconTextListItem(String text, int icon, int id) {
        this.text = text;
        this.icon = icon;
        this.id = id;
    }

    public String get_text() {
        return text;
    }

    public int get_icon() {
        return icon;
    }
}
