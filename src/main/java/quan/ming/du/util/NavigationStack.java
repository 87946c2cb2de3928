/*
 * Back-and-forward history in which index points at the current entry of items and any entries
 * after it are forward history. A push made while not at the end first discards that forward part.
 * index can fall to -1, meaning nothing is current.
 */
package quan.ming.du.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NavigationStack<T> {

    private int index = -1;
    private List<T> items = new ArrayList<>();

    public void push(T item) {
        Log.i("StackUtil", "current size :" + items.size() + "  add index :" + index);
        // Example: items A, B, C with index 0 after two back steps. Pushing D removes C and then
        // B, leaving A, D with index 1.
        if (items.size() - 1 <= index) {
            items.add(item);
        } else {
            // 移除后续内容
            for (int i = items.size() - 1; i > index; i--) {
                items.remove(i);
            }
            Log.i("StackUtil", "removed size :" + items.size());
            items.add(item);
        }
        index++;
    }

    public T current() {
        if (index < items.size() && index >= 0) {
            return items.get(index);
        }
        return null;
    }

    public boolean hasCurrent() {
        return index >= 0;
    }

    public boolean canMove(boolean reverse) {
        if (reverse) {
            // Backward counts as possible even at index 0, so one more back step can reach -1,
            // where current() returns null.
            return index >= 0;
        } else {
            return index < items.size() - 1;
        }
    }

    public T moveForward() {
        int nextStep = index + 1;
        Log.i("StackUtil", "nextStep :" + index + " size :" + items.size());
        // At the end, index is clamped to the last entry and null is returned without moving.
        if (nextStep >= items.size()) {
            index = items.size() - 1;
            return null;
        }
        index = nextStep;
        return items.get(index);
    }

    public void moveBack(T item) {
        // item is only checked for null; index drops by one whatever entry is passed.
        if (item == null) {
            return;
        }
        index--;
    }

    public void remove(T item) {
        int i = items.indexOf(item);
        if (i < 0) {
            return;
        }
        items.remove(i);
        // Entries up to index are the shown ones; dropping one of them moves index back by one.
        if (i <= index) {
            index--;
        }
    }

}
