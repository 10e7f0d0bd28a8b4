/*
 * Base for document keyboards: it adds no key regions and names "mini" as default, a region each
 * subclass here defines.
 */
package com.selvorix.pos.components.keyboards;

import android.content.Context;

import com.selvorix.base.components.fpKeyboardPanel;

public class cKeyboardDocument extends fpKeyboardPanel {

    public cKeyboardDocument(Context ctx, String id) {
        super(ctx, id);
    }

    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }

}
