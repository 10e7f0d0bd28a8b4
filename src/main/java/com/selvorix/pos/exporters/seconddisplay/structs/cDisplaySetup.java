/*
 * Plain holder for background, VFD and main-text settings. vfdKindAlign and vfdKindSize start as
 * empty strings, while the other String fields start null.
 */
package com.selvorix.pos.exporters.seconddisplay.structs;

public class cDisplaySetup {
    public String backgroundKind;
    public String backgroundLogo;
    public String backgroundLogoColor;
    public String backgroundWebUrl;
    public String[] backgroundImages;
    public int backgroundTimeLapse;
    public String vfdKind;
    public String vfdKindCols;
    public String vfdKindAlign = "";
    public String vfdKindSize = "";
    public String textMain;
}
