/*
 * Checks whether image data is an animated format this decoder accepts, and decodes it through
 * DecodeSupport.decodeAnimated into an ImageDecoder source. variant, fixed at construction,
 * selects whether the source is a ByteBuffer or an InputStream. decodeContext supplies the header
 * parsers used to detect the type and, for streams, the array pool used while reading headers.
 */
package decode;

import android.graphics.ImageDecoder;
import android.os.Build;

import arrays.ArrayRecycler;

import com.bumptech.glide.load.ImageHeaderParser;

import decoder.DecodeOptions;
import decoder.SourceDecoder;

import headers.HeaderTypes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import resource.HeldResource;

import support.DecodeSupport;

import util.ByteBuffers;

/** Decodes animated images from a byte buffer (variant 0) or from an input stream (any other variant). */
public final class AnimatedInputDecoder implements SourceDecoder {

    public final DecodeSupport decodeContext;
    public final int variant;

    public AnimatedInputDecoder(DecodeSupport imageTypeResolver, int decodeVariant) {
        this.variant = decodeVariant;
        this.decodeContext = imageTypeResolver;
    }

    @Override
    public final boolean handles(Object source, DecodeOptions options) throws IOException {
        switch (variant) {
            case 0:
                ByteBuffer byteBuffer = (ByteBuffer) source;
                ImageHeaderParser.ImageType type =
                        HeaderTypes.typeFromBuffer((ArrayList) decodeContext.primary, byteBuffer);
                return type == ImageHeaderParser.ImageType.ANIMATED_WEBP
                        || (Build.VERSION.SDK_INT >= 31
                                && type == ImageHeaderParser.ImageType.ANIMATED_AVIF);
            default:
                // Reading headers from a stream borrows buffers from the array pool held in
                // decodeContext.
                InputStream inputStream = (InputStream) source;
                DecodeSupport imageTypeResolver = this.decodeContext;
                ImageHeaderParser.ImageType imageType =
                        HeaderTypes.typeFromStream(
                                (ArrayList) imageTypeResolver.primary,
                                inputStream,
                                (ArrayRecycler) imageTypeResolver.arrayPool);
                return imageType == ImageHeaderParser.ImageType.ANIMATED_WEBP
                        || (Build.VERSION.SDK_INT >= 31
                                && imageType == ImageHeaderParser.ImageType.ANIMATED_AVIF);
        }
    }

    @Override
    public final HeldResource decode(Object source, int requestedWidth, int requestedHeight, DecodeOptions options)
            throws IOException {
        switch (variant) {
            case 0:
                ByteBuffer byteBuffer = (ByteBuffer) source;
                return DecodeSupport.decodeAnimated(
                        ImageDecoder.createSource(byteBuffer),
                        requestedWidth,
                        requestedHeight,
                        options);
            default:
                // The whole stream is copied into a ByteBuffer before the ImageDecoder source is
                // built; the requested width and height pass through unchanged.
                return DecodeSupport.decodeAnimated(
                        ImageDecoder.createSource(ByteBuffers.fromStream((InputStream) source)),
                        requestedWidth,
                        requestedHeight,
                        options);
        }
    }
}
