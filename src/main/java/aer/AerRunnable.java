package aer;

/**
 * A class to wrap a runnable as to be able to accept a string argument
 */
public class AerRunnable implements Runnable {

    private String _arg;

  /**
   * run is overriden in subclasses.
   */
    @Override
    public void run() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setArg(String arg) {
       this._arg = arg;
    }

    public String getArg() {
        return _arg;
    }
}
