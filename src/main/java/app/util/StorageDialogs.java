/*
 * Builds alert dialogs from string resources with AlertDialogBuilder for storage access, missing
 * files, a version mismatch and a guide prompt. Confirm buttons dismiss the dialog and then either
 * ask StorageUtils for directory tree access or open the guide through ActivityNavigator. Cancel
 * and acknowledgement buttons only dismiss. A boolean preference records whether the one-time file
 * access explanation was confirmed. showUcFileSelectDialog reads it to decide whether to explain
 * first or ask directly.
 */
package app.util;

import android.app.Activity;
import android.os.Build;

import com.torveren.videoconvert.R;
import com.torveren.videoconvert.bean.Video;

import java.io.File;

import app.callback.FileAccessCallback;
import listener.DialogClickListener;
import dialog.AlertDialogBuilder;
import logging.Logger;
import prefs.PrefHelper;

public class StorageDialogs {

    /**
     * Reads false until the confirm button in showUcFileSelectDialog stores true; nothing here
     * resets it.
     */
    private static boolean isFileAccessDialogShown(Activity activity) {
        return PrefHelper.getBoolean(activity, "KEY_SHOW_FILE_ACCESS_DIALOG", false);
    }

    private static void setFileAccessDialogShown(Activity activity, boolean shown) {
        PrefHelper.putBoolean(activity, "KEY_SHOW_FILE_ACCESS_DIALOG", shown);
    }

    /**
     * Asks for tree access to the folder named after the playlist without its suffix, inside the
     * video's dirPath. For example, name "a.m3u8" gives tsDirName "a".
     */
    public static void showKeyFileSelectDialog(final Activity activity, Video video, final int requestCode) {
        String m3u8DirPath = video.dirPath;
        // String.replace removes every occurrence, and a name without ".m3u8" is used whole as the
        // folder name.
        String tsDirName = video.name.replace(".m3u8", "");
        String tsDirPath = m3u8DirPath + File.separator + tsDirName;
        Logger.debug("StorageUtils", "showKeyFileSelectDialog>>m3u8DirPath:" + m3u8DirPath);
        Logger.debug("StorageUtils", "showKeyFileSelectDialog>>tsDirName:" + tsDirName);
        Logger.debug("StorageUtils", "showKeyFileSelectDialog>>tsDirPath:" + tsDirPath);

        String title = activity.getResources().getString(R.string.tips);
        String cancel = activity.getResources().getString(R.string.cancel);
        String confirm = activity.getResources().getString(R.string.confirm);
        // The folder name is substituted into the open_document_content format string.
        String content = String.format(activity.getResources().getString(R.string.open_document_content), tsDirName);

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.withTitle(title).withMessage(content).withButtonCount(2).withButtonTexts(cancel, confirm).withClickListeners(new DialogClickListener() {
            @Override
            public void onClick() {
                // Cancelling only dismisses the dialog, so no access is requested and requestCode
                // goes unused.
                dialog.dismiss();
            }
        }, new DialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // The caller's requestCode is forwarded unchanged, together with the derived
                // folder path.
                StorageUtils.requestTreeAccess(activity, tsDirPath, requestCode);
            }
        });
        dialog.show();
    }

    public static void showFileNotExistDialog(final Activity activity) {
        String title = activity.getResources().getString(R.string.tips);
        String known = activity.getResources().getString(R.string.dialog_known);
        String content = activity.getResources().getString(R.string.tips_current_file_not_exist);

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.withTitle(title).withMessage(content).withButtonCount(1).withButtonTexts(known).withClickListeners(new DialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showPayVersionErrorDialog(final Activity activity) {
        String title = activity.getResources().getString(R.string.tips);
        String known = activity.getResources().getString(R.string.dialog_known);
        String content = activity.getResources().getString(R.string.pay_version_select_error_content);

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.withTitle(title).withMessage(content).withButtonCount(1).withButtonTexts(known).withClickListeners(new DialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showNoM3u8GuideDialog(final Activity activity) {
        // Below Android 11 the guide dialog is never shown, and the method returns without
        // feedback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }

        String title = activity.getResources().getString(R.string.guide_title_no_m3u8_file);
        String content = activity.getResources().getString(R.string.guide_content);

        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.withTitle(title).withMessage(content).withButtonCount(2).withButtonTexts(
                activity.getResources().getString(R.string.cancel),
                activity.getResources().getString(R.string.take_a_look)
        ).withClickListeners(new DialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        }, new DialogClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                ActivityNavigator.openGuide(activity);
            }
        });
        dialog.show();
    }

    /**
     * The explanation appears until it is confirmed once. After that, the saved flag leads
     * straight to either the callback or a new tree access request, always with request code 100.
     */
    public static void showUcFileSelectDialog(final Activity activity, Video video, FileAccessCallback callback) {
        boolean fileAccessDialogShown = isFileAccessDialogShown(activity);
        String selectDir = video.dirPath;
        Logger.debug("StorageUtils", "showUcFileSelectDialog>>dirPath:" + video.dirPath);
        Logger.debug("StorageUtils", "showUcFileSelectDialog>>selectDir:" + selectDir);

        if (fileAccessDialogShown) {
            // Access is checked against the video's directory path itself, not a subfolder as in
            // showKeyFileSelectDialog.
            boolean isGranted = StorageUtils.hasPersistedUriPermission(activity, selectDir);
            Logger.debug("StorageUtils", "showUcFileSelectDialog>>isGranted:" + isGranted);
            // If access is held but the callback is null, the code still falls through to a new
            // request.
            if (isGranted && (callback != null)) {
                callback.onGranted();
            } else {
                StorageUtils.requestTreeAccess(activity, selectDir, 100);
            }
        } else {
            // Explain the directory access once before asking for it
            String title = activity.getResources().getString(R.string.tips);
            String content = activity.getResources().getString(R.string.manager_all_files_dialog);
            String cancel = activity.getResources().getString(R.string.cancel);
            String confirm = activity.getResources().getString(R.string.confirm);

            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            // Same tips, cancel and confirm layout as showKeyFileSelectDialog, but the message
            // comes from manager_all_files_dialog.
            dialog.withTitle(title).withMessage(content).withButtonCount(2).withButtonTexts(cancel, confirm).withClickListeners(new DialogClickListener() {
                @Override
                public void onClick() {
                    // Cancelling leaves the preference unset, so the explanation appears again on
                    // the next call.
                    dialog.dismiss();
                }
            }, new DialogClickListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    // The flag is saved before access is requested, so later calls skip this
                    // dialog even if the user then declines in the picker.
                    setFileAccessDialogShown(activity, true);
                    StorageUtils.requestTreeAccess(activity, selectDir, 100);
                }
            });

            dialog.show();
        }
    }

}
