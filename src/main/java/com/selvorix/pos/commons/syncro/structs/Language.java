/*
 * Describes one language with code, iso, image, color and order, plus four boolean flags that
 * include isDefault and status.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Language {
    public String code;
    public String lName;
    public String iso;
    public String image;
    public String color;
    public int order;
    public boolean isDefault;
    public boolean kitchen;
    public boolean print;
    public boolean status;
}
