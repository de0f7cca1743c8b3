/*
 * Holds one event's name, origin, parameters and two times, and converts to and from the parcel
 * form used for transport. toString prints origin, name and params in a fixed order.
 */
package app.measurement;

import android.os.Bundle;

import app.launcher.callbacks.MessageBuilder;

public final class EventData {

    public final String name;

    public final String origin;

    public final Bundle params;

    public final long creationTime;

    public final long triggerTime;

    public final String toString() {
        String paramsText = this.params.toString();
        String originText = this.origin;
        int length = String.valueOf(originText).length();
        String nameText = this.name;
        // The capacity sums the text lengths plus 13 for "origin=" and ",name=" and 8 for
        // ",params="; String.valueOf counts a null origin or name as the four characters of
        // "null".
        StringBuilder sb = new StringBuilder(length + 13 + String.valueOf(nameText).length() + 8 + paramsText.length());
        return MessageBuilder.concat(sb.append("origin=").append(originText).append(",name=").append(nameText), ",params=", paramsText);
    }

    public EventData(long creationTime, long triggerTime, Bundle params, String name, String origin) {
        this.name = name;
        this.origin = origin;
        this.params = params;
        this.creationTime = creationTime;
        this.triggerTime = triggerTime;
    }

    public static EventData fromEvent(EventParcel eventParcel) {
        // creationTimestamp maps to creationTime and timestamp to triggerTime.
        return new EventData(eventParcel.creationTimestamp, eventParcel.timestamp, eventParcel.params.toBundle(), eventParcel.name, eventParcel.origin);
    }

    public final EventParcel toEventParcel() {
        // The params go into a new Bundle, so the parcel does not hold the same Bundle object as
        // this event.
        return new EventParcel(this.name, new EventParams(new Bundle(this.params)), this.origin, this.creationTime, this.triggerTime);
    }
}
