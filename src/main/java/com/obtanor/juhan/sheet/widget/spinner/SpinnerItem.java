/*
 * Builds a flat list of leveled items from one delimited string and links each item to the nearest
 * earlier item one level above it. parseItems scans characters into a buffer and hands each
 * finished text to addItem, with the length of the '>' run before it as the level, and addItem
 * sets the parent. Equality and hashing use only level and text, so items under different parents
 * compare equal.
 */
package com.obtanor.juhan.sheet.widget.spinner;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SpinnerItem {

    /**
     * Null for level 1 items, and for items that have no earlier item one level up.
     */
    SpinnerItem parent = null;
    String text = null;
    int level = 0;

    public SpinnerItem() {
    }

    public SpinnerItem(int level, String text) {
        this.level = level;
        this.text = text;
    }

    public SpinnerItem(String text) {
        this.text = text;
    }

    public static void addItem(List<SpinnerItem> list, String text, int level) {
        if (list != null) {
            SpinnerItem item = new SpinnerItem();
            item.text = text;
            item.level = level;
            if (level > 1) {
                // The loop walks backwards so the nearest match wins: for [A(1), B(1), C(2)],
                // adding D at level 2 gets parent B, and adding E at level 3 gets parent C.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).level == level - 1) {
                        item.parent = list.get(i);
                        break;
                    }
                }
            }
            list.add(item);
        }
    }

    public static List<SpinnerItem> parseItems(String text) {
        List<SpinnerItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {

            // Items are separated by runs of '>'; the length of the run before an item
            // gives its level, and "/>" stands for a literal '>'.

            int len = text.length();
            // runStart and runEnd bound the current run of '>'. Both are -1 before any run, which
            // gives the first item the level -1 - (-1) + 1 = 1.
            int runEnd = -1;
            int runStart = -1;
            // Index of the '/' just seen, so that a '>' directly after it is taken as escaped.
            int start = -1;
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                // Text that starts with '>' yields an empty list.
                if (i == 0 && c != '/' && c == '>') {
                    return list;
                } else if (c == '/') {
                    sb.append(c);
                    start = i;
                } else if (c == '>') {
                    if (start >= 0 && start + 1 == i) {
                        sb.setLength(sb.length() - 1);
                        sb.append('>');
                    } else {
                        if (sb.length() > 0) {
                            SpinnerItem.addItem(list, sb.toString(), runEnd - runStart + 1);
                            // Resetting runStart makes the next '>' begin a new run. For "A>B>>C"
                            // this gives A level 1, B level 1, and C level 2 with parent B.
                            runStart = -1;
                        }
                        sb.setLength(0);
                        if (runStart == -1) {
                            runEnd = i;
                            runStart = i;
                        } else {
                            runEnd = i;
                        }
                    }
                    start = -1;
                } else {
                    sb.append(c);
                    start = -1;
                }
            }
            if (sb.length() > 0) {
                SpinnerItem.addItem(list, sb.toString(), runEnd - runStart + 1);
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof SpinnerItem) {
            SpinnerItem other = (SpinnerItem) o;
            return (getLevel() == other.getLevel()
                    && getText().equals(other.getText())
            );
        }
        return false;
    }

    public int getLevel() {
        return level;
    }

    public SpinnerItem getParent() {
        return parent;
    }

    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLevel(), getText());
    }

    @Override
    public String toString() {
        return text;
    }
}
