/*
 * Gives a String's length as the sort key for ProfanityFilter's ordering.
 */
package app.hud;

import java.util.function.ToIntFunction;

public final class LengthFunction implements ToIntFunction {

    @Override
    public final int applyAsInt(Object value) {
        return ((String) value).length();
    }
}
