/*
 * Plays view animations loaded from the app's animation resources. Each one clears any running
 * animation on the view and then starts a freshly reset one. The fade-in variant makes the view
 * visible when the animation starts, and the fade-out variant hides it with GONE only when the
 * animation ends. The third variant plays once and does not touch visibility.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selvorix.pos.R;

public class cAnimations {
    public static void RunAnimation_fadein(Context theContext, View theComp) {
        Animation theAnim = AnimationUtils.loadAnimation(theContext, R.anim.scalebarin);
        theAnim.reset();
        theAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set when the animation starts, so a view that was GONE appears
                // together with its first frame.
                theComp.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        theComp.clearAnimation();
        theComp.startAnimation(theAnim);
    }

    public static void RunAnimation_fadeout(Context theContext, ViewGroup theComp) {
        Animation theAnim = AnimationUtils.loadAnimation(theContext, R.anim.scalebarout);
        theAnim.reset();
        theAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is applied only after the last frame, so the view stays visible while it
                // animates out and then stops taking layout space.
                theComp.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        theComp.clearAnimation();
        theComp.startAnimation(theAnim);
    }

    public static void RunAnimation_xplode(Context theContext,View theComp) {
        Animation theAnim = AnimationUtils.loadAnimation(theContext, R.anim.xplode);
        theAnim.reset();
        theComp.clearAnimation();
        theComp.startAnimation(theAnim);
    }
}
