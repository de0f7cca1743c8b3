/*
 * Immutable one-field box: the payload is fixed in the constructor and read by whoever receives
 * the holder.
 */
package app.common;

/** A value handed to a posted task (androidx.activity.k_2 kind 24: the forced crash's token). */
public final class DataHolder {
    public final Object payload;

    public DataHolder(Object payload) {
        this.payload = payload;
    }
}
