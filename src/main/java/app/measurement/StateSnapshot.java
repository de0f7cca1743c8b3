/*
 * Groups a name, an enabled flag and a timestamp, all fixed at construction, with no behavior of
 * its own.
 */
package app.measurement;

public final class StateSnapshot {

    public final String name;

    public final boolean enabled;

    public final long timestamp;

    public StateSnapshot(String name, boolean enabled, long timestamp) {
        this.name = name;
        this.enabled = enabled;
        this.timestamp = timestamp;
    }
}
