package garbage.phones.cleans.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import garbage.phones.cleans.R;

import java.io.File;

public class FileOpenTools {
    /**
     * 调用打开方式让用户自己选择打开方式打开文件
     *
     * @param context  the context
     * @param filePath 文件路径
     */
    public static void openFileForFilePath(final Context context, final String filePath) {
        String type = getMimeType(filePath);
        if (!TextUtils.isEmpty(type) && !TextUtils.equals(type, "*/*")) {
            openResourceForIntent(context, filePath, type);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.open_file_title);
            final CharSequence[] seq = new CharSequence[4];
            seq[0] = context.getString(R.string.open_file_text);
            seq[1] = context.getString(R.string.open_file_textaudio);
            seq[2] = context.getString(R.string.open_file_video);
            seq[3] = context.getString(R.string.open_file_image);
            builder.setItems(seq, (dialog, which) -> {
                String typeSub;
                // The order of the dialog items must match these indexes: 0 is text, 1 audio, 2
                // video, 3 image.
                switch (which) {
                    default:
                        typeSub = "*/*";
                        break;
                    case 0:
                        typeSub = "text/plain";
                        break;
                    case 1:
                        typeSub = "audio/*";
                        break;
                    case 2:
                        typeSub = "video/*";
                        break;
                    case 3:
                        typeSub = "image/*";
                        break;
                }
                openResourceForIntent(context, filePath, typeSub);
            });
            builder.show();
        }
    }

    /**
     * 通过传递数据方式和类型打开一个文件的Intent
     *
     * @param context       上下文
     * @param fullFilePath  文件路径
     * @param resourceType  文件类型
     */
    private static void openResourceForIntent(final Context context, String fullFilePath,
                                              String resourceType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Android N(7.0)以后不能把 "file://" + path 给Android系统了
        //要使用  provider:StrictModeUriExposureViolation检测异常
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //nougat
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".authority"; it has to match a provider
            // declared in the manifest, or `getUriForFile` throws.
            Uri contentUri = FileProvider.getUriForFile(context,
                    context.getPackageName()
                            + ".authority", new File(fullFilePath));
            intent.setDataAndType(contentUri, resourceType);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(fullFilePath)), resourceType);
        }
        // `FLAG_ACTIVITY_NEW_TASK`, added above, lets this start from a non-Activity context.
        context.startActivity(intent);
    }

    /**
     * 根据文件扩展名判断文件类型
     *
     * @param filePath 文件路径
     * @return 文件类型
     */
    private static String getMimeType(String filePath) {
        int dotPosition = filePath.lastIndexOf('.');
        if (dotPosition == -1) {
            return "*/*";
        }
        // Lower-cases the extension before lookup, so "Theme.MTZ" gives "mtz", which the override
        // below then maps to its fixed type.
        String ext = filePath.substring(dotPosition + 1).toLowerCase();
        String mimeType = MimeUtils.guessMimeTypeFromExtension(ext);
        if (ext.equals("mtz")) {
            mimeType = "application/miui-mtz";
        }
        return TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
    }
}
