/*
 * Parcelable user attribute with a name, an origin, a timestamp and a value stored in one of three
 * typed fields: long, double or string. A kind number tells which layout produced the value.
 * getValue returns whichever field holds the value. The Object-based constructors always use kind
 * 2 and reject unsupported value types.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableBase;

public final class UserAttributeParcel extends ParcelableBase {

    public static final Parcelable.Creator<UserAttributeParcel> CREATOR = new android.support.v4.media.a_2(21);

    public final int kind;

    public final long timestamp;

    public final Long longValue;

    public final Double doubleValue;

    public final String stringValue;

    public final String name;

    public final String origin;

    /**
     * Checks long, then double, then string and returns the first non-null, or null when none is
     * set; if the eight-argument constructor fills several, the long wins.
     */
    public final Object getValue() {
        Long longValue = this.longValue;
        if (longValue != null) {
            return longValue;
        }
        Double d = this.doubleValue;
        if (d != null) {
            return d;
        }
        String str = this.stringValue;
        if (str != null) {
            return str;
        }
        return null;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        android.support.v4.media.a_2.b(this, parcel);
    }

    /**
     * For kind 1 the float argument is widened to double and the doubleValue argument is ignored;
     * for every other kind doubleValue is used as given.
     */
    public UserAttributeParcel(int kind, String name, long timestamp, Long longValue, Float floatValue, String stringValue, String origin, Double doubleValue) {
        this.kind = kind;
        this.name = name;
        this.timestamp = timestamp;
        this.longValue = longValue;
        // kind 1 stored the number as a float
        this.doubleValue = kind == 1 ? floatValue != null ? Double.valueOf(floatValue.doubleValue()) : null : doubleValue;
        this.stringValue = stringValue;
        this.origin = origin;
    }

    /**
     * Only Long, String, Double or null are accepted, so a boxed Integer 5 throws
     * IllegalArgumentException while 5L is stored as a long.
     */
    public UserAttributeParcel(long timestamp, Object value, String name, String origin) {
        com.google.android.gms.common.internal.f0_2.d(name);
        this.kind = 2;
        this.name = name;
        this.timestamp = timestamp;
        this.origin = origin;
        if (value == null) {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = null;
        } else if (value instanceof Long) {
            this.longValue = (Long) value;
            this.doubleValue = null;
            this.stringValue = null;
        } else if (value instanceof String) {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = (String) value;
        } else if (value instanceof Double) {
            this.longValue = null;
            this.doubleValue = (Double) value;
            this.stringValue = null;
        } else {
            throw new IllegalArgumentException("User attribute given of un-supported type");
        }
    }

    /**
     * Copies the source's timestamp, value, name and origin, so the source value must also be
     * Long, String, Double or null.
     */
    public UserAttributeParcel(UserAttributeSource userAttributeSource) {
        this(userAttributeSource.timestamp, userAttributeSource.value, userAttributeSource.name, userAttributeSource.origin);
    }
}
