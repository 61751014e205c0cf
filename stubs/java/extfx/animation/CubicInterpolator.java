// Stand-in for the extfx easing interpolator of this name (the library is not served): the usual
// "ease out" curve, written for Aer.
package extfx.animation;

import javafx.animation.Interpolator;

public class CubicInterpolator extends Interpolator
{
    @Override
    protected double curve(double t)
    {
        double u = 1 - t;
        return 1 - u * u * u;
    }
}
