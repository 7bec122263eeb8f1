/*
 * Static helpers with no instance state. The only shared state is SHA_256_CHARS, the scratch
 * buffer that bytesToHex fills while holding its lock. The thread checks compare the calling
 * thread's Looper with the main Looper. The hash helpers are chained, each taking the running
 * result from the one before.
 */
package f.d.a.s;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import com.bumptech.glide.load.model.Model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public final class Util {
    public static final char[] HEX_CHAR_ARRAY = "0123456789abcdef".toCharArray();
    /**
     * Shared output buffer for bytesToHex. Its 64 chars hold the hex form of 32 bytes.
     */
    public static final char[] SHA_256_CHARS = new char[64];

    public static String bytesToHex(byte[] data) {
        // Locking on the buffer stops two callers from writing into it at once. Each byte becomes
        // two lowercase digits, high half first, so 0xA7 gives "a7".
        synchronized(SHA_256_CHARS) {
            char[] buffer = SHA_256_CHARS;
            for(int i = 0; i < data.length; ++i) {
                int v = data[i] & 255;
                buffer[i * 2] = HEX_CHAR_ARRAY[v >>> 4];
                buffer[i * 2 + 1] = HEX_CHAR_ARRAY[v & 15];
            }

            return new String(buffer);
        }
    }

    public static boolean isOnBackgroundThread() {
        return !isOnMainThread();
    }

    public static boolean isOnMainThread() {
        // myLooper() is null on a thread with no Looper, so such a thread counts as background.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean bothNullOrEqual(Object a, Object b) {
        return a == null?b == null:a.equals(b);
    }

    @TargetApi(19)
    public static int getBitmapByteSize(Bitmap bitmap) {
        // A recycled bitmap has no size to report, so this throws.
        if(bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot obtain size for recycled Bitmap: " + bitmap + "[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] " + bitmap.getConfig());
        } else if(Build.VERSION.SDK_INT >= 19) {
            // getAllocationByteCount can exceed rowBytes × height when a bitmap reuses a larger
            // allocation. If it throws NullPointerException, the row-based size is used instead.
            try {
                return bitmap.getAllocationByteCount();
            } catch (NullPointerException e) {
                ;
            }
        }

        int height = bitmap.getHeight();
        return bitmap.getRowBytes() * height;
    }

    public static int getBitmapByteSize(int width, int height, Bitmap.Config config) {
        // Pixel count times bytes per pixel, with a null config counted as ARGB_8888. For 100×50
        // RGB_565: 5000 × 2 = 10000.
        int sz = width * height;
        if(config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        byte bytesPerPixel;
        switch(config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case RGBA_F16:
                bytesPerPixel = 8;
                break;
            default:
                // ARGB_8888 and any config not listed use 4 bytes.
                bytesPerPixel = 4;
        }

        return sz * bytesPerPixel;
    }

    public static void assertMainThread() {
        if(!isOnMainThread()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    public static <T> Queue<T> createQueue(int initialSize) {
        // initialSize is only the starting capacity, and the deque grows as needed.
        return new ArrayDeque(initialSize);
    }

    /**
     * Copies into a new list and drops null elements. Later changes to the source do not reach the
     * returned list.
     */
    public static <T> List<T> getSnapshot(Collection<T> collection) {
        ArrayList result = new ArrayList(collection.size());
        Iterator iterator = collection.iterator();

        while(iterator.hasNext()) {
            T t = (T) iterator.next();
            if(t != null) {
                result.add(t);
            }
        }

        return result;
    }

    /**
     * Values of type Model are compared with their own isEquivalentTo method instead of equals.
     */
    public static boolean bothModelsNullEquivalentOrEquals(Object first, Object second) {
        if(null == first) {
            return null == second;
        }
        return (first instanceof Model) ?((Model)first).isEquivalentTo(second): first.equals(second);

    }

    public static int hashCode(float value) {
        // Starts a chained hash: the float's bit pattern from floatToIntBits, plus 17 × 31 = 527.
        return Float.floatToIntBits(value) + 17 * 31;
    }

    /**
     * Folds o's hash into the running result, using 0 for null. With result 527 and a hash of 5:
     * 527 × 31 + 5 = 16342.
     */
    public static int hashCode(Object o, int result) {
        return result * 31 + (null == o ?0:o.hashCode());
    }

    public static boolean isValidDimensions(int width, int height) {
        // Integer.MIN_VALUE stands for the original size and counts as valid
        boolean validWidth =  width > 0 || width == Integer.MIN_VALUE;
        boolean validHeight = height > 0 || height == Integer.MIN_VALUE;
        return validWidth && validHeight;
    }
}
