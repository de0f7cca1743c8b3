package app.dispatch;

import androidx.fragment.app.v_2;

/**
 * Per-item state. SortComparator kind 0 orders these by ascending index.
 */
public final class ItemState {
    public int index;
    public v_2 fragment;
    public boolean visible;
    public float startOffset;
    public float endOffset;
}
