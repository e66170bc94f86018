/*
 * Turns urls, app resources and bundled PNG files into bitmaps. drawableFromUrl downloads an image
 * and can shrink it through scaleDown. Each built-in icon getter names a file that builtInImage
 * loads from the library's class path. getDragToExpandImage prefers an app resource id stored in
 * the SDK preferences. drawableFromUrl and builtInImage catch failures and return null.
 */
package mobi.zallefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads notification images and hands out the built-in ones, which ship as PNG files inside
 * the library.
 */
public class PAImageUtils {

    /**
     * Upper limits in pixels for the longer side of a downloaded icon or thumbnail; smaller images
     * keep their size.
     */
    private static final int ICON_SIZE = 96;
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Downloads and decodes an image, scaled down to icon or thumbnail size when asked. Returns
     * null on any failure.
     */
    public static Bitmap drawableFromUrl(Context context, String url, boolean isIcon, boolean isThumbnail) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read time out after 10 seconds, so a stalled server cannot hold
            // the calling thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data that is not an image, and that null is returned
            // as is.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            if (bitmap != null && (isIcon || isThumbnail)) {
                // isIcon wins when both flags are set.
                bitmap = scaleDown(bitmap, isIcon ? ICON_SIZE : THUMBNAIL_SIZE);
            }
            return bitmap;
        } catch (Exception e) {
            PALogger.logError("Could not download image " + url + ": " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success and on failure
                // alike.
                connection.disconnect();
            }
        }
    }

    public static Bitmap iconFromUrl(Context context, String url) {
        return drawableFromUrl(context, url, true, false);
    }

    public static Bitmap bitmapFromResource(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * The drawable set with ZalleFen.setDragToExpandDrawable, else the built-in one.
     */
    public static Bitmap getDragToExpandImage(Context context) {
        // 0 means no resource was saved, since no valid resource id is 0.
        int resourceId = PASharedData.getInstance(context).getPrefInt("DRAG_TO_EXPAND_RESOURCE", 0);
        if (resourceId != 0) {
            Bitmap bitmap = bitmapFromResource(context, resourceId);
            // A saved id that no longer decodes falls back to the built-in image.
            if (bitmap != null) {
                return bitmap;
            }
        }
        return builtInImage("drag_to_expand");
    }

    public static Bitmap getPlayOverVideoImage() {
        return builtInImage("play");
    }

    public static Bitmap getOutbrainLogo() {
        return builtInImage("outbrain_logo");
    }

    public static Bitmap getActionButtonIconShare() {
        return builtInImage("share");
    }

    public static Bitmap getActionButtonIconFacebook() {
        return builtInImage("facebook");
    }

    public static Bitmap getActionButtonIconWhatsapp() {
        return builtInImage("whatsapp");
    }

    public static Bitmap getActionButtonIconSms() {
        return builtInImage("sms");
    }

    public static Bitmap getActionButtonIconEmail() {
        return builtInImage("email");
    }

    public static Bitmap getActionButtonIconCalendar() {
        return builtInImage("calendar");
    }

    public static Bitmap getActionButtonIconVideo() {
        return builtInImage("video");
    }

    public static Bitmap getActionButtonIconUrl() {
        return builtInImage("url");
    }

    public static Bitmap getActionButtonIconNavigate() {
        return builtInImage("navigate");
    }

    private static Bitmap builtInImage(String name) {
        try {
            // Read from the library's class path rather than Android resources; a missing or
            // unreadable file gives null.
            InputStream input = PAImageUtils.class.getResourceAsStream("/mobi/zallefen/images/" + name + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            PALogger.logError("Could not load the built-in image " + name);
            return null;
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Never enlarges an image.
        if (largest <= maxSize) {
            return bitmap;
        }
        // Both sides are scaled by maxSize / largest, multiplying before the integer division so
        // the aspect ratio holds: 512 by 256 with a limit of 96 becomes 96 by 48, and 1000 by 300
        // with a limit of 256 becomes 256 by 76.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / largest, bitmap.getHeight() * maxSize / largest, true);
    }
}
