/*
 * Wraps a drawable as a held resource. get hands out copies, getSize estimates the memory
 * footprint in bytes, initialize prepares the first bitmap for drawing, and recycle releases
 * buffers. With variant 1 the drawable must be an AnimatedGifDrawable, whose state.loader is a
 * FrameLoader holding the GIF decoder, the frame bitmaps and the request targets. With variant 0
 * the drawable is treated as any drawable, and recycle does nothing.
 */
package decode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import arrays.ArrayRecycler;

import bitmaps.BitmapRecycler;

import com.bumptech.glide.o_2;

import gif.AnimatedGifDrawable;
import gif.FrameLoader;
import gif.FrameTarget;

import gifdecoder.GifFrameDecoder;

import resource.HeldResource;
import resource.InitializableResource;

import support.DecodeSupport;

import util.Checks;

/** Resource holding a drawable: variant 0 is a plain drawable, variant 1 an animated GIF drawable. */
public final class DrawableResourceWrapper implements HeldResource, InitializableResource {

    public final Drawable drawable;
    public final int variant;

    public DrawableResourceWrapper(Drawable value, int variant) {
        this.variant = variant;
        // Checked before assignment, so a null drawable fails at construction rather than on first
        // use.
        Checks.checkNotNull(value, "Argument must not be null");
        this.drawable = value;
    }

    private final void doNothing() {
    }

    @Override
    public final Object get() {
        Drawable drawable = this.drawable;
        // With constant state, each call returns a new drawable sharing that state, so callers can
        // change bounds or alpha independently. Without it, every caller gets the same instance.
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
                // Counts 4 bytes per pixel. Math.max keeps the result at least 1 when intrinsic
                // sizes are -1 or 0: for example, 100x50 gives 20000, while -1x100 gives 1.
                return Math.max(1, drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 4);
            default:
                // Sums the loader's frameSize, the decoder's two byte buffers, and its int pixel
                // array counted at 4 bytes per entry.
                FrameLoader state = (FrameLoader) ((AnimatedGifDrawable) this.drawable).state.loader;
                GifFrameDecoder preprocessDecoder = state.decoder;
                return state.frameSize
                        + ((preprocessDecoder.pixelBytes.length + preprocessDecoder.rawData.limit())
                                + (preprocessDecoder.scratchPixels.length * 4));
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (this.variant) {
            case 0:
                return drawable.getClass();
            default:
                // Variant 1 always reports AnimatedGifDrawable.class, while variant 0 reports the
                // drawable's runtime class.
                return AnimatedGifDrawable.class;
        }
    }

    @Override
    public void initialize() {
        switch (this.variant) {
            case 1:
                ((FrameLoader) ((AnimatedGifDrawable) this.drawable).state.loader).firstFrame.prepareToDraw();
                return;
            default:
                Drawable value = this.drawable;
                if (value instanceof BitmapDrawable) {
                    ((BitmapDrawable) value).getBitmap().prepareToDraw();
                } else if (value instanceof AnimatedGifDrawable) {
                    ((FrameLoader) ((AnimatedGifDrawable) value).state.loader).firstFrame.prepareToDraw();
                }
                return;
        }
    }

    @Override
    public final void recycle() {
        switch (this.variant) {
            case 0:
                // A plain drawable owns nothing to release.
                break;
            default:
                AnimatedGifDrawable gifDrawable = (AnimatedGifDrawable) this.drawable;
                gifDrawable.stop();
                // The animation is stopped and flagged as recycled before the loader's buffers are
                // released.
                gifDrawable.recycled = true;
                FrameLoader frameLoader = (FrameLoader) gifDrawable.state.loader;
                o_2 requestManager = frameLoader.requestManager;
                frameLoader.callbacks.clear();
                Bitmap bitmap = frameLoader.firstFrame;
                if (bitmap != null) {
                    // The first frame goes back to the bitmap recycler, and the field is nulled so
                    // the bitmap cannot be released twice.
                    frameLoader.bitmapRecycler.release(bitmap);
                    frameLoader.firstFrame = null;
                }
                frameLoader.running = false;
                FrameTarget target = frameLoader.currentTarget;
                // The current, next and pending targets are each passed to requestManager.l and
                // then nulled.
                if (target != null) {
                    requestManager.l(target);
                    frameLoader.currentTarget = null;
                }
                target = frameLoader.nextTarget;
                if (target != null) {
                    requestManager.l(target);
                    frameLoader.nextTarget = null;
                }
                target = frameLoader.pendingTarget;
                if (target != null) {
                    requestManager.l(target);
                    frameLoader.pendingTarget = null;
                }
                GifFrameDecoder gifDecoder = frameLoader.decoder;
                DecodeSupport bitmapProvider = gifDecoder.bitmapSupport;
                gifDecoder.headerData = null;
                byte[] bytes = gifDecoder.pixelBytes;
                if (bytes != null) {
                    ArrayRecycler arrayPool = (ArrayRecycler) bitmapProvider.arrayPool;
                    // Byte and int buffers are handed to the array pool only when a pool is
                    // present.
                    if (arrayPool != null) {
                        arrayPool.release(bytes);
                    }
                }
                int[] pixels = gifDecoder.scratchPixels;
                if (pixels != null) {
                    ArrayRecycler arrayPool = (ArrayRecycler) bitmapProvider.arrayPool;
                    if (arrayPool != null) {
                        arrayPool.release(pixels);
                    }
                }
                bitmap = gifDecoder.previousFrame;
                // The previous frame goes back to the BitmapRecycler held as primary in
                // bitmapSupport.
                if (bitmap != null) {
                    ((BitmapRecycler) bitmapProvider.primary).release(bitmap);
                }
                gifDecoder.previousFrame = null;
                gifDecoder.rawData = null;
                gifDecoder.transparencyFlags = null;
                bytes = gifDecoder.blockBytes;
                if (bytes != null) {
                    ArrayRecycler arrayPool = (ArrayRecycler) bitmapProvider.arrayPool;
                    if (arrayPool != null) {
                        arrayPool.release(bytes);
                    }
                }
                // Marked as cleared last, after every buffer has been handed back.
                frameLoader.cleared = true;
                return;
        }
    }
}
