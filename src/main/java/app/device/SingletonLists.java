/*
 * Builds a mutable, raw-typed ArrayList that holds exactly one given string.
 */
package app.device;

import java.util.ArrayList;

public final class SingletonLists {

    public static ArrayList singletonList(String element) {
        ArrayList list = new ArrayList<>();
        list.add(element);
        return list;
    }

}
