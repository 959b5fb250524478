// Stand-in for AsyncShutdownThread of IceCube's icebucket library, which no
// registry serves: only what the launcher calls.
package icecube.icebucket.util;

/**
 * A thread whose runnable can be asked, from another thread, to shut down.
 * The request is an interrupt; a conforming runnable ends when it gets one.
 */
public class AsyncShutdownThread
    extends Thread
{
    private volatile boolean conforming;

    public AsyncShutdownThread(Runnable runnable)
    {
        super(runnable);
    }

    public boolean isConforming()
    {
        return conforming;
    }

    public void setConforming(boolean conforming)
    {
        this.conforming = conforming;
    }

    /**
     * Asks the runnable to shut down, and waits until this thread has ended.
     */
    public void shutdownAndWait()
        throws InterruptedException
    {
        interrupt();
        join();
    }
}
