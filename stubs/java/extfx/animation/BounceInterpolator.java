// Stand-in for the extfx easing interpolator of this name (the library is not served): the usual
// "ease out" curve, written for Aer.
package extfx.animation;

import javafx.animation.Interpolator;

public class BounceInterpolator extends Interpolator
{
    @Override
    protected double curve(double t)
    {
        double n = 7.5625, d = 2.75;
        if (t < 1 / d)
            return n * t * t;
        if (t < 2 / d)
            return n * (t -= 1.5 / d) * t + 0.75;
        if (t < 2.5 / d)
            return n * (t -= 2.25 / d) * t + 0.9375;
        return n * (t -= 2.625 / d) * t + 0.984375;
    }
}
