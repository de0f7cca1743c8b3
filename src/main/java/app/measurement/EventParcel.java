/*
 * Parcelable carrier for an event's name, parameters, origin and two timestamps, with creation and
 * writing handled by the shared CREATOR helper. A copy constructor restamps an existing event with
 * new times, and toString formats it like EventData.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import app.launcher.callbacks.MessageBuilder;
import parcels.ParcelableBase;

public final class EventParcel extends ParcelableBase {
    public static final Parcelable.Creator<EventParcel> CREATOR = new android.support.v4.media.a_2(16);

    public final String name;

    public final EventParams params;

    public final String origin;

    public final long timestamp;

    public final long creationTimestamp;

    public final String toString() {
        // String.valueOf lets a null params print as "null" instead of throwing.
        String paramsText = String.valueOf(this.params);
        String originText = this.origin;
        int length = String.valueOf(originText).length();
        String nameText = this.name;
        StringBuilder sb = new StringBuilder(length + 13 + String.valueOf(nameText).length() + 8 + paramsText.length());
        return MessageBuilder.concat(sb.append("origin=").append(originText).append(",name=").append(nameText), ",params=", paramsText);
    }

    public final void writeToParcel(Parcel parcel, int i) {
        android.support.v4.media.a_2.a(this, parcel, i);
    }

    /**
     * Argument order is creation time, then timestamp; EventData.toEventParcel passes its
     * creationTime and triggerTime in that order.
     */
    public EventParcel(String name, EventParams eventParams, String origin, long creationTimestamp, long timestamp) {
        this.name = name;
        this.params = eventParams;
        this.origin = origin;
        this.creationTimestamp = creationTimestamp;
        this.timestamp = timestamp;
    }

    /**
     * The copy keeps name, origin and the same EventParams object, and replaces both timestamps
     * with the ones given.
     */
    public EventParcel(EventParcel event, long creationTimestamp, long timestamp) {
        com.google.android.gms.common.internal.f0_2.g(event);
        this.name = event.name;
        this.params = event.params;
        this.origin = event.origin;
        this.creationTimestamp = creationTimestamp;
        this.timestamp = timestamp;
    }
}
