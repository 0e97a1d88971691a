/*
 * Looks up a media category from a path's last extension in a static table filled once when the
 * class loads; FileHelperUtils uses it to tell pictures and videos from other files.
 */
package garbage.phones.cleans.filemanager;

import java.util.HashMap;

/**
 * Tells audio, video and image files apart by their extension.
 */
public class MediaFile {
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;

    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<>();

    static {
        addFileType(FILE_TYPE_AUDIO, "mp3", "m4a", "wav", "amr", "awb", "wma", "ogg", "oga", "aac",
                "flac", "mid", "midi", "mka", "opus");
        addFileType(FILE_TYPE_VIDEO, "mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "mkv", "webm",
                "ts", "avi", "wmv", "asf", "mov", "flv", "mpeg", "mpg");
        addFileType(FILE_TYPE_IMAGE, "jpg", "jpeg", "gif", "png", "bmp", "wbmp", "webp", "heic",
                "heif");
    }

    public static class MediaFileType {
        public final int fileType;

        MediaFileType(int fileType) {
            this.fileType = fileType;
        }
    }

    private static void addFileType(int fileType, String... extensions) {
        // One shared MediaFileType per category; every extension in the call maps to the same
        // object.
        MediaFileType mediaFileType = new MediaFileType(fileType);
        for (String extension : extensions) {
            sFileTypeMap.put(extension, mediaFileType);
        }
    }

    /**
     * The type of the file by its extension, in any case; null when the path has no known
     * extension.
     */
    public static MediaFileType getFileType(String path) {
        // The last dot in the whole path is used, so "/dir.v1/readme" looks up "v1/readme" and
        // gets null.
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0) {
            return null;
        }
        // For "/sdcard/IMG.JPG" this looks up "jpg" and returns the image type.
        return sFileTypeMap.get(path.substring(dotPosition + 1).toLowerCase());
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == FILE_TYPE_VIDEO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }
}
