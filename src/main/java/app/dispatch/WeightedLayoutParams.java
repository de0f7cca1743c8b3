/*
 * Layout parameters that add an order, hidden and expanded flags, and a weight to
 * ViewGroup.LayoutParams. Both constructors only call the superclass, so the added fields start at
 * Java defaults.
 */
package app.dispatch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class WeightedLayoutParams extends ViewGroup.LayoutParams {
    public int order;
    public boolean isHidden;
    public boolean isExpanded;
    public float weight;

    public WeightedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightedLayoutParams(int width, int height) {
        super(width, height);
    }
}
