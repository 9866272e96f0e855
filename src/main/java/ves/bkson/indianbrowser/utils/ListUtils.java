/*
 * Moves a list element. For example, in [a, b, c], move(0, 2) removes a to get [b, c] and then
 * inserts it at 2, giving [b, c, a].
 */
package ves.bkson.indianbrowser.utils;

import java.util.List;

public class ListUtils {
    /**
     * Takes the item out at from and puts it in at to, an index into the shortened list.
     */
    public static <T> void move(List<T> list, int from, int to) {
        list.add(to, list.remove(from));
    }
}
