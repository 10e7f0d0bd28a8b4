// Stand-in for MultiSelectDialog (com.abdeveloper.library, not served here): only the members the POS calls.
package com.abdeveloper.library;

/** One choice of a MultiSelectDialog: its id and its name. */
public class MultiSelectModel {
    private final Integer id;
    private final String name;

    public MultiSelectModel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
