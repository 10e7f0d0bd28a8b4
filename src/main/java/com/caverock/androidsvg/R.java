package com.caverock.androidsvg;

public final class R {

  public static final class attr {
    public static final int css = 0x7f040191;
    public static final int svg = 0x7f04052c;

    private attr() {
    }
  }

  public static final class styleable {
    public static final int SVGImageView_css = 0;
    public static final int SVGImageView_svg = 1;
    public static final int[] SVGImageView = {0x7f040191, 0x7f04052c};

    private styleable() {
    }
  }
}
