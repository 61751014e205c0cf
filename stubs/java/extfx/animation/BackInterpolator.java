// Stand-in for the extfx easing interpolator of this name (the library is not served): the usual
// "ease out" curve, written for Aer.
package extfx.animation;

import javafx.animation.Interpolator;

public class BackInterpolator extends Interpolator
{
    @Override
    protected double curve(double t)
    {
        double s = 1.70158;
        double u = t - 1;
        return u * u * ((s + 1) * u + s) + 1;
    }
}
