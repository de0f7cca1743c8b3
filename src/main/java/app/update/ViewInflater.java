package app.update;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.collection.SimpleArrayMap;

import com.calbetia.roleplay.R;

import java.lang.reflect.Constructor;

public class ViewInflater {
    /**
     * Every view class built by createView must expose a public constructor with this (Context,
     * AttributeSet) shape.
     */
    public static final Class[] constructorSignature = {Context.class, AttributeSet.class};
    public static final int[] onClickAttrs = {android.R.attr.onClick};
    public static final int[] screenReaderFocusableAttrs = new int[]{android.R.attr.screenReaderFocusable};
    public static final int[] headingAttrs = new int[]{android.R.attr.accessibilityHeading};
    public static final int[] paneTitleAttrs = new int[]{android.R.attr.accessibilityPaneTitle};
    public static final String[] widgetPackages = {"android.widget.", "android.view.", "android.webkit."};
    /**
     * Shared by all instances and keyed by the bare name without prefix. A name resolved under one
     * prefix is reused whatever prefix is passed later.
     */
    public static final SimpleArrayMap<String, Constructor<?>> constructorCache = new SimpleArrayMap<>();
    public final Object[] constructorArgs = new Object[2];

    public AppCompatEditText createEditText(Context context, AttributeSet attrs) {
        return new AppCompatEditText(context, attrs);
    }

    public AppCompatButton createButton(Context context, AttributeSet attrs) {
        return new AppCompatButton(context, attrs, R.attr.buttonStyle);
    }

    public AppCompatCheckBox createCheckBox(Context context, AttributeSet attrs) {
        return new AppCompatCheckBox(context, attrs, R.attr.checkboxStyle);
    }

    public AppCompatRadioButton createRadioButton(Context context, AttributeSet attrs) {
        return new AppCompatRadioButton(context, attrs);
    }

    public AppCompatImageView createImageView(Context context, AttributeSet attrs) {
        return new AppCompatImageView(context, attrs);
    }

    /**
     * Returns null instead of throwing when the class is missing, is not a View, or fails to
     * construct. Failed lookups are not cached, so they are retried on every call.
     */
    public final View createView(Context context, String name, String prefix) {
        SimpleArrayMap<String, Constructor<?>> map = constructorCache;
        Constructor<?> constructor = (Constructor) map.getOrDefault(name, null);
        try {
            if (constructor == null) {
                // Loads the class without initializing it, through the context's class loader.
                // asSubclass rejects non-View classes before any constructor lookup.
                constructor = Class.forName(prefix != null ? prefix.concat(name) : name, false, context.getClassLoader()).asSubclass(View.class).getConstructor(constructorSignature);
                map.put(name, constructor);
            }
            constructor.setAccessible(true);
            return (View) constructor.newInstance(constructorArgs);
        } catch (Exception e) {
            return null;
        }
    }
}
