package aer;

public class AerThreads
{
    /**
     * Runs the runnable on a new daemon thread of that name.
     */
    static Thread runRunnable (String name, Runnable r)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
