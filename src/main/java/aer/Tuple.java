/*
 * Holds two values in final fields readable within the package.
 */
package aer;

public class Tuple<X, Y> {

    final X Item1;
    final Y Item2;

    public Tuple(X item1, Y item2)
    {
        this.Item1 = item1;
        this.Item2 = item2;
    }
    
}
