// Stand-in for the extfx easing interpolator of this name (the library is not served): the usual
// "ease out" curve, written for Aer.
package extfx.animation;

import javafx.animation.Interpolator;

public class ElasticInterpolator extends Interpolator
{
    @Override
    protected double curve(double t)
    {
        if (t == 0 || t == 1)
            return t;
        return Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75) * (2 * Math.PI / 3)) + 1;
    }
}
