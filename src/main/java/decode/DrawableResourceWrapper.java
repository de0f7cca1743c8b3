package decode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

/** Resource holding a drawable: variant 0 is a plain drawable, variant 1 an animated GIF drawable. */
public final class DrawableResourceWrapper implements Resource, Initializable {

    /**
     * Never null: the constructor rejects null, so later methods dereference it without checks.
     */
    public final Drawable drawable;
    public final int variant;

    public DrawableResourceWrapper(Drawable value, int variant) {
        this.variant = variant;
        Preconditions.checkNotNull(value, "Argument must not be null");
        this.drawable = value;
    }

    private final void doNothing() {
    }

    @Override
    public final Object get() {
        // A fresh drawable from the constant state keeps callers from sharing mutable state such
        // as bounds or alpha; without a constant state the single instance is shared.
        Drawable drawable = this.drawable;
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        }
        return constantState.newDrawable();
    }

    @Override
    public final int getSize() {
        switch (this.variant) {
            case 0:
                Drawable drawable = this.drawable;
                // Estimates 4 bytes per pixel, e.g. 100 × 50 gives 20000; a zero or negative
                // product, as when an intrinsic size is -1, becomes 1.
                return Math.max(1, drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 4);
            default:
                // The frame size plus the decoder's byte buffers and its int scratch pixels at 4
                // bytes each.
                return ((GifDrawable) this.drawable).getSize();
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (this.variant) {
            case 0:
                return drawable.getClass();
            default:
                return GifDrawable.class;
        }
    }

    /**
     * prepareToDraw on the first frame lets drawing caches be built before the first draw.
     */
    @Override
    public void initialize() {
        switch (this.variant) {
            case 1:
                ((GifDrawable) this.drawable).getFirstFrame().prepareToDraw();
                return;
            default:
                Drawable value = this.drawable;
                if (value instanceof BitmapDrawable) {
                    ((BitmapDrawable) value).getBitmap().prepareToDraw();
                } else if (value instanceof GifDrawable) {
                    ((GifDrawable) value).getFirstFrame().prepareToDraw();
                }
                return;
        }
    }

    @Override
    public final void recycle() {
        switch (this.variant) {
            case 0:
                // Variant 0 releases nothing; the drawable is left as it is.
                break;
            default:
                GifDrawable gifDrawable = (GifDrawable) this.drawable;
                gifDrawable.stop();
                // recycle marks the drawable recycled and clears its frame loader: the first
                // frame goes back to the bitmap pool, each frame target is cleared, and the
                // decoder's arrays go back to the array pool.
                gifDrawable.recycle();
                return;
        }
    }
}
