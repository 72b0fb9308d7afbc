// Host stand-in for the device's native JPEG encoder, which the Robolectric host lacks. It is
// registered for every Robolectric run (src/test/resources/robolectric.properties) and needs
// NATIVE graphics: the NV21 region is turned into ARGB pixels and written with Bitmap.compress.
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class ShadowYuvImage {

    /**
     * Treats every format as NV21 with V before U, ignoring format and tempStorage; the real
     * YuvImage also compresses YUY2.
     */
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
            int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                int chroma = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                int v = (yuv[chroma] & 0xff) - 128;
                int u = (yuv[chroma + 1] & 0xff) - 128;
                argb[y * width + x] = Color.rgb(clamp(luma + 1.402 * v),
                        clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
