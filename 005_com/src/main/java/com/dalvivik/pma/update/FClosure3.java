/*
 * Waits on a separate thread until the owner's loader reports finished, then calls onLoaded
 * exactly once. An interrupt does not end the wait early, because the loop simply checks and
 * sleeps again.
 */
package com.dalvivik.pma.update;

class FClosure3 extends Thread
{
    private final ResourceHolder owner;

    FClosure3(ResourceHolder resourceholder)
    {
        super();
        owner = resourceholder;
    }

    public void run()
    {
        // Poll every ten seconds until the loader has finished
        while (!owner.loader.isFinished())
        {
            try
            {
                Thread.sleep(10000L);
            }
            catch (InterruptedException interruptedexception)
            {
            }
        }
        owner.onLoaded();
    }
}
