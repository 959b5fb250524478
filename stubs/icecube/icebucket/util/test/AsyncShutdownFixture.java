// Stand-in for AsyncShutdownFixture of IceCube's icebucket library, which no
// registry serves: only what MockApp calls.
package icecube.icebucket.util.test;

/**
 * A conforming application: its run blocks until its thread is asked to
 * shut down (see icecube.icebucket.util.AsyncShutdownThread).
 */
public class AsyncShutdownFixture
{
    protected void run()
    {
        try {
            while (true) {
                Thread.sleep(Long.MAX_VALUE);
            }
        }
        catch (InterruptedException e) {
            // the shutdown request
        }
    }
}
