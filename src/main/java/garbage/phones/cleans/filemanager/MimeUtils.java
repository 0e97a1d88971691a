/*
 * Turns a file extension into a MIME type through the platform's MimeTypeMap.
 */
package garbage.phones.cleans.filemanager;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeUtils {

    /**
     * The MIME type of a file extension such as "pdf", or null when it is unknown.
     */
    public static String guessMimeTypeFromExtension(String extension) {
        // Null or empty input returns null before the map is asked.
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
