package app.dispatch;

import android.view.View;

import androidx.constraintlayout.core.SolverVariable;
import androidx.core.view.ViewCompat;

import java.util.Comparator;

/**
 * One comparator whose ordering is chosen by kind. Each kind casts both arguments to its own type,
 * so passing the wrong type throws ClassCastException.
 */
public final class SortComparator implements Comparator {
    /**
     * Shared instance for kind 1, which gives ascending numeric order of Long values.
     */
    public static final SortComparator LONG_COMPARATOR = new SortComparator(1);
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result = 0;
        switch (kind) {
            case 0: {
                ItemState a = (ItemState) first;
                ItemState b = (ItemState) second;
                return a.index - b.index;
            }
            case 1: {
                Long a = (Long) first;
                Long b = (Long) second;
                return Long.compare(a.longValue(), b.longValue());
            }
            case 2: {
                SolverVariable a = (SolverVariable) first;
                SolverVariable b = (SolverVariable) second;
                return a.id - b.id;
            }
            case 4: {
                View a = (View) first;
                View b = (View) second;
                // Ascending by top edge, so a view higher on screen comes first.
                return a.getTop() - b.getTop();
            }
            default: {
                View a = (View) first;
                View b = (View) second;
                float za = ViewCompat.getZ(a);
                float zb = ViewCompat.getZ(b);
                // higher value sorts first
                if (za > zb) {
                    return -1;
                } else if (za < zb) {
                    return 1;
                }
                // Equal values return 0 and keep no defined order between them.
                return result;
            }
        }
    }
}
