// Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator, served only as an apklib): only the members the POS calls.
package com.viewpagerindicator;

/** A pager adapter that names its pages. */
public interface TitleProvider {
    String getTitle(int position);
}
