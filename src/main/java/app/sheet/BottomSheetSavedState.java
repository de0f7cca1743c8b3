/*
 * Holds five values copied from a BottomSheetBehavior so they can be written to a Parcel and
 * rebuilt later. The base class writes and reads its own part first.
 */
package app.sheet;

import app.dispatch.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.state.SavedStateBase;

public final class BottomSheetSavedState extends SavedStateBase {
    public final int peekHeight;
    public final int state;
    public final boolean fitToContents;
    public final boolean hideable;
    public final boolean skipCollapsed;

    public BottomSheetSavedState(BottomSheetBehavior<?> bottomSheet) {
        // No parent view state is wrapped, so the base starts from AbsSavedState.EMPTY_STATE.
        super(AbsSavedState.EMPTY_STATE);
        this.peekHeight = bottomSheet.L;
        this.state = bottomSheet.e;
        this.fitToContents = bottomSheet.b;
        this.hideable = bottomSheet.I;
        this.skipCollapsed = bottomSheet.J;
    }

    public BottomSheetSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // Fields are read in the same order writeToParcel writes them, with booleans stored as
        // ints where 1 means true. Changing one order without the other corrupts the restored
        // values.
        this.peekHeight = source.readInt();
        this.state = source.readInt();
        this.fitToContents = source.readInt() == 1;
        this.hideable = source.readInt() == 1;
        this.skipCollapsed = source.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel destination, int flags) {
        super.writeToParcel(destination, flags);
        destination.writeInt(this.peekHeight);
        destination.writeInt(this.state);
        destination.writeInt(this.fitToContents ? 1 : 0);
        destination.writeInt(this.hideable ? 1 : 0);
        destination.writeInt(this.skipCollapsed ? 1 : 0);
    }

    public static final Parcelable.Creator<BottomSheetSavedState> CREATOR = new ParcelableCreator(5);
}
