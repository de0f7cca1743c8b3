package app.holder;

import shared.SharedObject;

/**
 * Abstract to block direct instantiation.
 */
public abstract class SharedInstanceHolder {
    /**
     * Created once at class initialization; all callers share it.
     */
    public static final SharedObject instance = new SharedObject();
}
