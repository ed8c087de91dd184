package com.torbetia.utilities;

/**
 * A collection of math functions that are helpful for game
 * programming.
 */
public class MathUtils
{
    /**
     * Hyperbolic tangent function.
     *
     * @param   x   value to calculate the hyperbolic tangent of.
     * @return  the hyperbolic tangent of x.
     */
    public static double tanh(double x)
    {
        double y = 0;
        // Zero returns 0 directly without calling exp. For example, tanh(1) is about 0.7616.
        // Beyond 20 either way tanh is 1 or -1 to double precision, and exp overflows near 710.
        if (Math.abs(x) > 20)
        {
            y = Math.signum(x);
        }
        else if (x != 0)
        {
            final double dPositiveExponential = Math.exp(x);
            final double dNegativeExponential = Math.exp(-x);
            y =
                (dPositiveExponential - dNegativeExponential) /
                (dPositiveExponential + dNegativeExponential);
        }
        return y;
    }
}
