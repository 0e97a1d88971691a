/*
 * Test helpers that wait for the app's background work: until polls a condition while draining the
 * main looper, and threadsEnded checks that threads started after a snapshot have died.
 */
package garbage.phones.cleans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.function.BooleanSupplier;

/** Lets the app's own thread pools finish: runs the main looper until the condition holds. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier done) {
        // A 20-second deadline, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Results the app posts back to the main thread run only when the looper is idled, so
            // idling comes before each check.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                // The short sleep lets worker threads make progress between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Every thread the app started since the snapshot has ended: none is left waiting for more
     * work. The app's threads and pools go by the JVM's default names.
     */
    public static void threadsEnded(Set<Thread> before) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches names like pool-3-thread-1 from the JDK's default thread factory and
            // Thread-7 from an unnamed Thread. Threads already in the snapshot are skipped.
            if (!before.contains(thread) && thread.getName().matches("(pool-\\d+-thread|Thread)-\\d+")) {
                // Waits up to 5 s for each thread, then fails with the thread's name if it is
                // still alive.
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }
}
