/*
 * Plain mutable holder pairing a fragment with its index, visibility and two offsets.
 */
package app.dispatch;

import androidx.fragment.app.Fragment;

public final class ItemState {
    public int index;
    public Fragment fragment;
    public boolean visible;
    public float startOffset;
    public float endOffset;
}
