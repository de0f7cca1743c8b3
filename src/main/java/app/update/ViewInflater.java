/*
 * Creates themed replacements for standard widgets, and builds views for other tag names by
 * reflection through their (Context, AttributeSet) constructor. Class names may be prefixed with a
 * package such as those in widgetPackages. Resolved constructors are cached in a static map keyed
 * by the bare name, so later calls skip the class lookup.
 */
package app.update;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.collection.KeyValueMap;
import app.widget.ThemedButton;
import app.widget.ThemedCheckBox;
import app.widget.ThemedEditText;
import app.widget.ThemedImageView;
import app.widget.ThemedRadioButton;

import com.calbetia.roleplay.R;

import java.lang.reflect.Constructor;

public class ViewInflater {
    /**
     * Every view built by reflection must have this two-argument constructor, the one XML
     * inflation uses.
     */
    public static final Class[] constructorSignature = {Context.class, AttributeSet.class};
    public static final int[] onClickAttrs = {android.R.attr.onClick};
    public static final int[] screenReaderFocusableAttrs = new int[]{android.R.attr.screenReaderFocusable};
    public static final int[] headingAttrs = new int[]{android.R.attr.accessibilityHeading};
    public static final int[] paneTitleAttrs = new int[]{android.R.attr.accessibilityPaneTitle};
    public static final String[] widgetPackages = {"android.widget.", "android.view.", "android.webkit."};
    public static final KeyValueMap constructorCache = new KeyValueMap();
    /**
     * One argument array per inflater instance, handed to every reflective constructor call.
     */
    public final Object[] constructorArgs = new Object[2];

    public ThemedEditText createEditText(Context context, AttributeSet attrs) {
        return new ThemedEditText(context, attrs);
    }

    public ThemedButton createButton(Context context, AttributeSet attrs) {
        return new ThemedButton(context, attrs, R.attr.buttonStyle);
    }

    public ThemedCheckBox createCheckBox(Context context, AttributeSet attrs) {
        return new ThemedCheckBox(context, attrs, R.attr.checkboxStyle);
    }

    public ThemedRadioButton createRadioButton(Context context, AttributeSet attrs) {
        return new ThemedRadioButton(context, attrs);
    }

    public ThemedImageView createImageView(Context context, AttributeSet attrs) {
        return new ThemedImageView(context, attrs);
    }

    /**
     * The cache key is the name alone, so whichever prefix first resolves a name fixes its class
     * for all later calls. For example, "TextView" with prefix "android.widget." loads
     * android.widget.TextView, and a null prefix uses the name as given.
     */
    public final View createView(Context context, String name, String prefix) {
        KeyValueMap map = constructorCache;
        Constructor<?> constructor = (Constructor) map.getOrDefault(name, null);
        try {
            if (constructor == null) {
                // Passing false delays the class's static initialization. asSubclass throws for
                // non-View classes.
                constructor = Class.forName(prefix != null ? prefix.concat(name) : name, false, context.getClassLoader()).asSubclass(View.class).getConstructor(constructorSignature);
                map.put(name, constructor);
            }
            constructor.setAccessible(true);
            return (View) constructor.newInstance(constructorArgs);
        } catch (Exception e) {
            // A missing class, a missing constructor, a non-View class or a construction failure
            // all yield null instead of an exception.
            return null;
        }
    }
}
