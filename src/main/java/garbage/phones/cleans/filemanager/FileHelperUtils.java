/*
 * Maps a path to one of four file categories by its extension alone, so a file is never opened to
 * decide.
 */
package garbage.phones.cleans.filemanager;

public class FileHelperUtils {

    public enum FileCategory {
        Apk, Picture, Video, Other
    }

    /**
     * Sorts a file by its extension: .apk, a picture, a video, or anything else.
     */
    public static FileCategory getCategoryFromPath(String path) {
        // equalsIgnoreCase makes this test case-blind for whatever extension comes back.
        if ("apk".equalsIgnoreCase(FileManangerUtils.getExtFromFilename(path))) {
            return FileCategory.Apk;
        }
        // Null for a missing or unknown extension; an audio type is found but passes neither test
        // below, so audio ends as Other.
        MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(path);
        if (mediaFileType != null) {
            if (MediaFile.isImageFileType(mediaFileType.fileType)) {
                return FileCategory.Picture;
            }
            if (MediaFile.isVideoFileType(mediaFileType.fileType)) {
                return FileCategory.Video;
            }
        }
        return FileCategory.Other;
    }
}
