/*
 * Counts the live threads whose class is in the com.android.volley package, so a test can check
 * how many request queues were started or are still running.
 */
package testutil;

/** The live dispatcher threads of Volley request queues: each queue that is started keeps its own. */
public final class Dispatchers {

    private Dispatchers() {
    }

    public static long volley() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley."))
                .count();
    }
}
