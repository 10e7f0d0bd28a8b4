/*
 * Interpolator for a damped oscillation, 1 - e^(-t/amplitude)·cos(frequency·t), starting at 0 and
 * settling toward 1.
 */
package com.selvorix.base.common;

import android.view.animation.Interpolator;

public class pBounceInterpolator implements Interpolator
{
    public double _amplitude;
    public double _frequency;

    public pBounceInterpolator(double amplitude, double frequency)
    {
        _amplitude = amplitude;
        _frequency = frequency;
    }

    @Override
    public float getInterpolation(float time)
    {
        // Larger _amplitude slows the decay; larger _frequency adds more swings per unit time.
        return (float) (-1 * Math.pow(Math.E, -time/ _amplitude) * Math.cos(_frequency * time) + 1);
    }
}
