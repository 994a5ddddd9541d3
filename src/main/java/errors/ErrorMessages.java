/*
 * Maps conversion error codes to the text shown to the user, using one switch over string
 * constants. Most messages are fixed English strings. Only the missing-file case reads a localized
 * string resource through the Context, so context is used for no other code. Codes the switch does
 * not know fall through unchanged, so a raw ffmpeg output line can be passed straight in.
 */
package errors;

import android.content.Context;

import com.torveren.videoconvert.R;

import app.m3u8.M3u8Result;

/**
 * Turns a conversion error code into the text shown to the user. Never returns null.
 */
public class ErrorMessages {

    /**
     * Known codes (ConvertDetailFragment's ERROR_FFMPEG_* and the parser's ERROR_M3U8_*) get a
     * message; anything else (a raw ffmpeg line) is returned as it is, and null gives "".
     */
    public static String getMessage(Context context, String code) {
        // Checked before the switch because switching on a null String throws
        // NullPointerException.
        if (code == null) {
            return "";
        }
        switch (code) {
            case "ERROR_FFMPEG_ENCRYPT_FILE_DAMAGED":
                return "The encrypted video could not be decrypted: its segments or key file are damaged";
            case "ERROR_FFMPEG_FIRST_SEGMENT":
                return "The first segment of the video could not be loaded";
            case "ERROR_FFMPEG_NO_SPACE_LEFT":
                return "Not enough storage space left on the device";
            case "ERROR_FFMPEG_VIDEO_NOT_EXIST":
                return context.getResources().getString(R.string.file_not_exist);
            case "ERROR_FFMPEG_OPEN_KEY_FILE_FAIL":
                return "The key file of the encrypted video could not be opened";
            case "ERROR_FFMPEG_INVALID_DATA":
                return "The video data is invalid or damaged";
            case M3u8Result.ERROR_M3U8_NOT_M3U8:
                return "The file is not an m3u8 playlist";
            case M3u8Result.ERROR_M3U8_NO_SEGMENT:
                return "The m3u8 playlist lists no video segments";
            // Returning the input itself means a code added elsewhere but not listed here reaches
            // the user as its raw code string.
            default:
                return code;
        }
    }
}
