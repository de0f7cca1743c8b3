/*
 * Configures an ImageDecoder once the image header has been read. It forces the software allocator
 * and requests a mutable bitmap, so the decoded pixels can be modified afterwards.
 */
package app.launcher.callbacks;

import android.graphics.ImageDecoder;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        decoder.setMutableRequired(true);
    }
}
