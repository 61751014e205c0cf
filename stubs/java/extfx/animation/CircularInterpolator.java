// Stand-in for the extfx easing interpolator of this name (the library is not served): the usual
// "ease out" curve, written for Aer.
package extfx.animation;

import javafx.animation.Interpolator;

public class CircularInterpolator extends Interpolator
{
    @Override
    protected double curve(double t)
    {
        double u = t - 1;
        return Math.sqrt(1 - u * u);
    }
}
