/*
 * One Comparator serving six orderings, picked by the kind given at construction. compare casts
 * both arguments to the type that kind expects, so mixing kinds and element types throws
 * ClassCastException. Kinds 0 to 4 have their own case and every other kind uses the default,
 * which orders by j0_2.m descending.
 */
package app.dispatch;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.WeakHashMap;

import n0.j0_2;
import n0.u0_2;

public final class SortComparator implements Comparator {
    public static final SortComparator LONG_COMPARATOR = new SortComparator(1);
    /**
     * Fixed for each instance. LONG_COMPARATOR uses kind 1, which orders Long values ascending
     * through Long.compare.
     */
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
                s.g_2 a = (s.g_2) first;
                s.g_2 b = (s.g_2) second;
                return a.l - b.l;
            }
            case 3: {
                s1.l_2 a = (s1.l_2) first;
                s1.l_2 b = (s1.l_2) second;
                // Four tie-breakers in turn: entries whose d is non-null come first, then entries
                // whose a is true, then a larger b, then a smaller c.
                RecyclerView aView = a.d;
                boolean aHasModels = aView != null;
                boolean bHasModels = b.d != null;
                if (aHasModels != bHasModels) {
                    return aHasModels ? -1 : 1;
                }
                if (a.a != b.a) {
                    return a.a ? -1 : 1;
                }
                // The reversed subtraction sorts b descending. For b values 5 and 2 the result is
                // 2 - 5 = -3, so the entry with 5 sorts first.
                int priorityDiff = b.b - a.b;
                if (priorityDiff != 0) {
                    return priorityDiff;
                }
                int indexDiff = a.c - b.c;
                return indexDiff != 0 ? indexDiff : 0;
            }
            case 4: {
                View a = (View) first;
                View b = (View) second;
                // Views are ordered by top edge ascending, so the view nearest the top of its
                // parent comes first.
                return a.getTop() - b.getTop();
            }
            default: {
                View a = (View) first;
                View b = (View) second;
                WeakHashMap animatorMap = u0_2.a;
                float za = j0_2.m(a);
                float zb = j0_2.m(b);
                // higher value sorts first
                if (za > zb) {
                    return -1;
                } else if (za < zb) {
                    return 1;
                }
                return result;
            }
        }
    }
}
