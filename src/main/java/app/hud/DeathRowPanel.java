package app.hud;

import android.view.View;
import android.widget.TextView;

import com.calbetia.roleplay.R;
import com.calbetia.roleplay.game.SAMP;

import java.util.Locale;

/**
 * Death-row overlay: fills labeled rows and text fields found under
 * {@link #rootView}, with helpers to format and parse numbers.
 */
public final class DeathRowPanel {
    public final SAMP activity;
    public boolean visible;
    public View rootView;
    public int deathRowId = 9210;
    public boolean closing;

    public DeathRowPanel(final SAMP activity) {
        this.activity = activity;
    }

    /** Formats a number with US thousands separators. */
    public static String formatMoney(int amount) {
        // Example: 1234567 becomes "1,234,567" and -1234 becomes "-1,234".
        return String.format(Locale.US, "%,d", amount);
    }

    /** Parses a number that may contain commas and a dollar sign; returns the fallback on failure. */
    public static int parseMoney(int fallback, String value) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            // Example: " $1,200 " gives 1200. Decimals, other symbols or values beyond int range
            // give the fallback.
            return Integer.parseInt(value.replace(",", "").replace("$", "").trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /** Sets the label and value texts of the row with the given id. */
    public final void setRow(String staticText, int rowId, String dynamicText) {
        // rootView must be set before setRow or setText is called. A missing row is a no-op.
        final View row = this.rootView.findViewById(rowId);
        if (row == null) {
            return;
        }

        TextView label = (TextView) row.findViewById(R.id.deathRowLabel);
        TextView value = (TextView) row.findViewById(R.id.deathRowValue);

        if (label != null) {
            label.setText(staticText);
        }
        if (value != null) {
            value.setText(dynamicText);
        }
    }

    /** Sets the text of the view with the given id, if present. */
    public final void setText(int id, String text) {
        // The id must belong to a TextView, or the cast throws.
        TextView row = (TextView) this.rootView.findViewById(id);
        if (row != null) {
            row.setText(text);
        }
    }
}
