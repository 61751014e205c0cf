package aer;

public class AerThreads
{
    /**
     * Runs the runnable on a new thread of that name.
     */
    static void runRunnable (String name, Runnable r)
    {
        new Thread(r, name).start();
    }
}
