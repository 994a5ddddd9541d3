package com.torveren.ffmpeg;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's ffmpeg library: runs the system `ffmpeg` program (found on PATH) with
 * ProcessBuilder on a background thread and reports to the Handler:
 * 9012 at the start; 1002 with arg1 = percent (0-99) from the input's "Duration:" and each
 * "time="; 2222 with obj = each error line (ffmpeg's "[context @ addr]" and "[level]" prefixes
 * removed); 1112 at the end with arg1 = the exit code (0 = success, -1 = could not run).
 * The command array is the whole command line, starting with "ffmpeg" (see FFmpegUtils).
 */
public class FFmpegHandler {

    private static final String TAG = "FFmpegHandler";

    private static final int MSG_BEGIN = 9012;
    private static final int MSG_PROGRESS = 1002;
    private static final int MSG_INFO = 2222;
    private static final int MSG_FINISH = 1112;

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    // "[hls @ 0x55d0c0a1b2c0] [error] text" or "[error] text", as printed with -loglevel level+info.
    private static final Pattern LINE = Pattern.compile("^(?:\\[[^\\]]* @ 0x[0-9a-fA-F]+\\] )?\\[(\\w+)\\] ?(.*)$");

    private final Handler handler;

    public FFmpegHandler(Handler handler) {
        this.handler = handler;
    }

    public void executeFFmpegCmd(final String[] cmd) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_BEGIN).sendToTarget();
                int result = runFFmpeg(cmd);
                handler.obtainMessage(MSG_FINISH, result, 0).sendToTarget();
            }
        }, "ffmpeg");
        thread.start();
    }

    private int runFFmpeg(String[] cmd) {
        // Each stderr line gets its log level as a "[level]" prefix, so error lines can be told
        // apart from the ordinary progress and stream lines.
        List<String> command = new ArrayList<>();
        command.add(cmd[0]);
        command.addAll(Arrays.asList("-hide_banner", "-nostdin", "-loglevel", "level+info"));
        command.addAll(Arrays.asList(cmd).subList(1, cmd.length));
        Log.i(TAG, "run:" + command);
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "cannot run ffmpeg", e);
            handler.obtainMessage(MSG_INFO, String.valueOf(e.getMessage())).sendToTarget();
            return -1;
        }
        try {
            process.getOutputStream().close();
            readOutput(process.getInputStream());
            return process.waitFor();
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg output", e);
            handler.obtainMessage(MSG_INFO, String.valueOf(e.getMessage())).sendToTarget();
            process.destroy();
            return -1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /**
     * The progress report ends its lines with '\r', the rest with '\n': both end a line here.
     */
    private void readOutput(InputStream stream) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder line = new StringBuilder();
        double duration = -1;
        int lastPercent = -1;
        int c;
        while (true) {
            c = reader.read();
            if (c != -1 && c != '\n' && c != '\r') {
                line.append((char) c);
                continue;
            }
            if (line.length() > 0) {
                String text = line.toString();
                line.setLength(0);
                Matcher matcher;
                if (duration < 0 && (matcher = DURATION.matcher(text)).find()) {
                    duration = seconds(matcher.group(1), matcher.group(2), matcher.group(3));
                }
                matcher = TIME.matcher(text);
                if (duration > 0 && matcher.find()) {
                    double time = matcher.group(1).isEmpty()
                            ? seconds(matcher.group(2), matcher.group(3), matcher.group(4)) : 0;
                    int percent = (int) Math.min(99, Math.max(0, time * 100 / duration));
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
                    }
                }
                String message = errorMessage(text);
                if (message != null) {
                    Log.w(TAG, message);
                    handler.obtainMessage(MSG_INFO, message).sendToTarget();
                }
            }
            if (c == -1) {
                break;
            }
        }
    }

    /**
     * The text of an error-level line without its prefixes, or null for any other line.
     */
    private static String errorMessage(String text) {
        Matcher matcher = LINE.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        String level = matcher.group(1);
        if ("error".equals(level) || "fatal".equals(level) || "panic".equals(level)) {
            return matcher.group(2);
        }
        return null;
    }

    private static double seconds(String hours, String minutes, String seconds) {
        return Integer.parseInt(hours) * 3600 + Integer.parseInt(minutes) * 60 + Double.parseDouble(seconds);
    }
}
