/*
 * Runs the home screen's convert entries end to end. Playlists and videos are made with ffmpeg on
 * the emulated external storage, found by the convert screen's scan and converted, and each output
 * is then checked with ffmpeg and ffprobe run as host processes. setUp resets app state, creates
 * Download and grants the required permissions. openConvertScreen starts the app, agrees, taps an
 * entry and waits for the scan toast, then tap, pressNext and next drive the list and the daily
 * trial dialog. Outputs are compared by an MD5 of their decoded pictures, so a playlist and an mp4
 * match when the frames do. StorageDocuments serves the device's storage to the tests that pick
 * folders as document trees.
 */
package com.torveren.videoconvert;

import static com.torveren.videoconvert.TestSupport.agree;
import static com.torveren.videoconvert.TestSupport.assertMarket;
import static com.torveren.videoconvert.TestSupport.dbRows;
import static com.torveren.videoconvert.TestSupport.dialogSays;
import static com.torveren.videoconvert.TestSupport.ffmpeg;
import static com.torveren.videoconvert.TestSupport.fragment;
import static com.torveren.videoconvert.TestSupport.idle;
import static com.torveren.videoconvert.TestSupport.open;
import static com.torveren.videoconvert.TestSupport.resetAppState;
import static com.torveren.videoconvert.TestSupport.startApp;
import static com.torveren.videoconvert.TestSupport.started;
import static com.torveren.videoconvert.TestSupport.text;
import static com.torveren.videoconvert.TestSupport.view;
import static com.torveren.videoconvert.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.ListView;

import album.WorkFragment;

import com.torveren.videoconvert.activity.ConvertDetailActivity;
import com.torveren.videoconvert.activity.ConvertTaskActivity;
import com.torveren.videoconvert.activity.FeedbackImplActivity;
import com.torveren.videoconvert.activity.MainActivity;
import com.torveren.videoconvert.activity.WorkActivity;
import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.config.DeleteConfig;
import com.torveren.videoconvert.config.UsageConfig;

import app.stat.DailyLimit;
import app.util.PermissionUtils;
import errors.ErrorMessages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The convert jobs from the home screen: m3u8 downloads to mp4 and other videos to another format,
 * with real ffmpeg runs on files generated under the device's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertJobsTest {
    /**
     * Prefix of the storage documents URIs, used to build the expected hint URI and the granted
     * tree URIs.
     */
    private static final String SAF = "content://com.android.externalstorage.documents/";
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private File download;
    /**
     * Set by openConvertScreen and read later to reach the works tab or to tap an entry again.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        resetAppState();
    }

    @Before
    public void setUp() throws Exception {
        // State is reset before as well as after each test, so anything left by another class does
        // not reach the scan.
        resetAppState();
        root = Environment.getExternalStorageDirectory();
        download = new File(root, "Download");
        download.mkdirs();
        // Granted before any activity starts, so every test runs with the app's full required
        // permission set.
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
    }

    @Test
    public void m3u8DownloadBecomesMp4InWorks() throws Exception {
        hls("plain", false);
        hls("enc", true);
        ConvertTaskActivity task = openConvertScreen(R.id.iv_convert);
        sortBy(task, 1); // file name, descending
        assertEquals(Arrays.asList("plain.m3u8", "enc.m3u8"), listed(task));
        // Position 0 sorts the other way, with enc before plain.
        sortBy(task, 0);
        assertEquals(Arrays.asList("enc.m3u8", "plain.m3u8"), listed(task));

        ConvertDetailActivity detail = next(task, "plain.m3u8");
        // With one task selected, the progress reads (1/1) as soon as the screen opens.
        assertEquals(app.getString(R.string.task_progress) + "(1/1)", text(detail, R.id.tv_task_progress));
        awaitText(detail, R.id.tv_task_progress, app.getString(R.string.all_task_complete));

        File out = new File(app.getExternalFilesDir(null), "convert/plain.mp4");
        // The mp4 decodes to the same pictures as the playlist, so the frames came through the
        // conversion unchanged.
        assertEquals(md5(new File(download, "plain.m3u8")), md5(out));
        waitFor(() -> dbRows(app).stream().anyMatch(video -> video.absPath.equals(out.getAbsolutePath())));
        // A successful conversion takes one from the day's free count, from 10 down to 9, and adds
        // one to the total convert count.
        assertEquals(9, DailyLimit.getTodayLimitTimes(app));
        assertEquals(1, UsageConfig.getConvertTimes(app));
        // The works tab of the main screen behind lists it.
        View works = fragment(main, WorkFragment.class).getView();
        waitFor(() -> text(works, R.id.tv_title).equals(app.getString(R.string.title_work) + "(1)"));
        // Without the delete setting, the source playlist is kept.
        assertTrue(new File(download, "plain.m3u8").exists());
        // After success the jump button reads see_my_work and opens WorkActivity.
        assertEquals(app.getString(R.string.see_my_work), text(detail, R.id.tv_jump_to_work));
        detail.findViewById(R.id.tv_jump_to_work).performClick();
        started(detail, WorkActivity.class);
    }

    @Test
    public void encryptedPlaylistConvertsWithItsKeyAndSourceIsDeletedBySetting() throws Exception {
        // The picture MD5 is taken from the playlist before converting, because the delete setting
        // removes the source afterwards.
        String picture = md5(hls("enc", true));
        DeleteConfig.setDeleteFile(app, true);
        ConvertDetailActivity detail = next(openConvertScreen(R.id.iv_convert), "enc.m3u8");
        awaitText(detail, R.id.tv_task_progress, app.getString(R.string.all_task_complete));

        assertEquals(picture, md5(new File(app.getExternalFilesDir(null), "convert/enc.mp4")));
        // Both the playlist and its segment folder go; the removal is polled because it finishes
        // asynchronously.
        waitFor(() -> !new File(download, "enc.m3u8").exists() && !new File(download, "enc").exists());
    }

    @Test
    public void otherVideoBecomesTheChosenFormat() throws Exception {
        File movies = new File(root, "Movies");
        movies.mkdirs();
        // Two 2-second clips, one of them an avi encoded with mpeg4.
        ffmpeg(2, "-c:v", "mpeg4", new File(movies, "clip.avi").getPath());
        ffmpeg(2, new File(movies, "other.mp4").getPath());
        // The playlist in Download is not listed by this entry, which shows only the other videos.
        hls("plain", false);
        ConvertTaskActivity task = openConvertScreen(R.id.iv_help);
        // The names are compared as sets because the scan order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("clip.avi", "other.mp4")), new HashSet<>(listed(task)));

        awaitText(toMkv(task), R.id.tv_task_progress, app.getString(R.string.all_task_complete));

        File out = new File(app.getExternalFilesDir(null), "convert/clip.mkv");
        // ffprobe reports a format name containing matroska for the mkv output.
        assertTrue(probe(out, "format=format_name").contains("matroska"));
        assertEquals("160", probe(out, "stream=width"));

        // Again, after a new scan: the output is there already, and the source is marked converted.
        main.findViewById(R.id.iv_help).performClick();
        task = open(main, ConvertTaskActivity.class);
        click(task, R.id.iv_scan);
        waitFor(() -> app.getString(R.string.scan_complete).equals(ShadowToast.getTextOfLatestToast()));
        toMkv(task);
        // The item is looked up by name, because the list order after the rescan is not fixed
        // here.
        Video clip = (Video) ((ListView) task.findViewById(R.id.listview)).getAdapter().getItem(listed(task).indexOf("clip.avi"));
        // isConverted is set on the listed object itself, so the test polls that field.
        waitFor(() -> clip.isConverted);
    }

    @Test
    public void ffmpegErrorLineShowsTheMappedMessageAndFeedback() throws Exception {
        hls("enc", true);
        // A damaged key: ffmpeg cannot decrypt the first segment.
        Files.write(new File(download, "enc/key.key").toPath(), "0123456789abcdef".getBytes(StandardCharsets.US_ASCII));
        ConvertDetailActivity detail = next(openConvertScreen(R.id.iv_convert), "enc.m3u8");
        // On failure the jump button turns into feedback, so its text marks the end of the run.
        awaitText(detail, R.id.tv_jump_to_work, app.getString(R.string.title_feedback));

        // The status shows status_failed, a colon and the message ErrorMessages maps for the
        // ffmpeg error.
        assertEquals(app.getString(R.string.status_failed) + ":"
                + ErrorMessages.getMessage(app, "ERROR_FFMPEG_ENCRYPT_FILE_DAMAGED"), text(detail, R.id.tv_task_status));
        // A failed run leaves the free count at 10.
        assertEquals(10, DailyLimit.getTodayLimitTimes(app));
        detail.findViewById(R.id.tv_jump_to_work).performClick();
        started(detail, FeedbackImplActivity.class);
    }

    @Test
    public void nextKeepsTheFreeLimitsAndChecks() throws Exception {
        hls("plain", false);
        hls("more", false);
        ConvertTaskActivity task = openConvertScreen(R.id.iv_convert);
        ShadowActivity shadow = shadowOf(task);

        // Every next offers the full version first, with the day's free conversions.
        click(task, R.id.menu_item_next);
        // The guide text carries the day's remaining free count, 10, and the try button shows the
        // same number.
        dialogSays(String.format(app.getString(R.string.pay_version_guide), "10"));
        assertEquals(String.format(app.getString(R.string.pay_version_guide_try), 10), text(ShadowDialog.getLatestDialog(), R.id.btn_dialog_first));
        // The second button goes to the market. pressNext then takes the first button, and with
        // nothing selected only a toast follows.
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_second);
        assertMarket(shadow.getNextStartedActivity());
        pressNext(task);
        assertEquals(app.getString(R.string.select_at_least_one_task), ShadowToast.getTextOfLatestToast());

        // One video per batch.
        click(task, R.id.menu_item_select_all);
        pressNext(task);
        // With both videos selected, the limit dialog names 1 allowed and 2 chosen.
        dialogSays(String.format(app.getString(R.string.convert_num_limit_content), "1", "2"));
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_second);
        assertMarket(shadow.getNextStartedActivity());
        // A second select all clears the selection, and the next button shows plain next again.
        click(task, R.id.menu_item_select_all);
        assertEquals(app.getString(R.string.next), text(task, R.id.menu_item_next));

        // A playlist gone since the scan.
        new File(download, "plain.m3u8").delete();
        tap(task, "plain.m3u8");
        pressNext(task);
        dialogSays(app.getString(R.string.tips_current_file_not_exist));
        // A second tap deselects the missing playlist so it does not get in the way of the limit
        // check.
        tap(task, "plain.m3u8");

        // The day's free conversions used up (the count never goes below 0).
        for (int i = 0; i < 11; i++) {
            DailyLimit.consumeLimit(app);
        }
        // Eleven consumptions from 10 stop at 0.
        assertEquals(0, DailyLimit.getTodayLimitTimes(app));
        tap(task, "more.m3u8");
        pressNext(task);
        // With no free conversions left, next gives a toast and opens no screen.
        assertEquals(app.getString(R.string.pay_version_guide_try_end), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void encryptedAndUcDownloadsConvertFromThePickedFolder() throws Exception {
        String picture = md5(hls("nokey", true));
        // Renaming the key means the file the playlist's key URI names no longer exists.
        new File(download, "nokey/key.key").renameTo(new File(download, "nokey/k.bin"));
        // A UC download: its playlist names its segments (and key) by file:// paths into uc.m3u8_contents.
        File contents = new File(download, "uc.m3u8_contents");
        String ucPicture = md5(hls("uc", contents, "file://" + contents + "/", true));
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        // Registers StorageDocuments under the documents authority, so the app's reads of tree
        // URIs reach the device's storage.
        Robolectric.buildContentProvider(StorageDocuments.class).create(info);
        ConvertTaskActivity task = openConvertScreen(R.id.iv_convert);
        ShadowActivity shadow = shadowOf(task);

        // A UC download: explain once, then ask for its folder, with that folder as the start hint.
        tap(task, "uc.m3u8");
        pressNext(task);
        dialogSays(app.getString(R.string.manager_all_files_dialog));
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_second);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The folder picker is started for a result with request code 100, and its hint points at
        // Download.
        assertEquals(100, picker.requestCode);
        Uri hint = picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        assertEquals(SAF + "tree/primary%3ADownload/document/primary%3ADownload", hint.toString());
        // Once that folder is granted, next asks no more: the download is copied out of it and converted.
        app.getContentResolver().takePersistableUriPermission(Uri.parse(SAF + "tree/primary%3ADownload"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pressNext(task);
        ConvertDetailActivity uc = open(task, ConvertDetailActivity.class);
        awaitText(uc, R.id.tv_task_progress, app.getString(R.string.all_task_complete));
        assertEquals(ucPicture, md5(new File(app.getExternalFilesDir(null), "convert/uc.mp4")));
        // Tapping again deselects the converted download before the next case.
        tap(task, "uc.m3u8");

        // Encrypted without a readable key file: pick its folder, which the host hands to the fragment.
        tap(task, "nokey.m3u8");
        pressNext(task);
        dialogSays(String.format(app.getString(R.string.open_document_content), "nokey"));
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_second);
        picker = shadow.getNextStartedActivityForResult();
        // The key folder pick uses request code 101.
        assertEquals(101, picker.requestCode);
        // The picked folder shows the key under its own name.
        new File(download, "nokey/k.bin").renameTo(new File(download, "nokey/key.key"));
        Uri tree = Uri.parse(SAF + "tree/primary%3ADownload%2Fnokey");
        // Returning the nokey tree starts the detail screen, with that tree in the uri extra and
        // the chosen videos in the videos extra.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        Intent detail = shadow.peekNextStartedActivity();
        assertEquals(tree.toString(), detail.getStringExtra("uri"));
        Video nokey = (Video) detail.getParcelableArrayListExtra("videos").get(0);
        assertEquals("nokey.m3u8", nokey.name);
        awaitText(open(task, ConvertDetailActivity.class), R.id.tv_task_progress, app.getString(R.string.all_task_complete));
        assertEquals(picture, md5(new File(app.getExternalFilesDir(null), "convert/nokey.mp4")));
        // The conversion noted its rewritten playlist in the video's extras; the video still serializes.
        assertNotNull(nokey.extras);
        // writeObject throws if the extras hold anything that is not serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(nokey);
    }

    /** The system's storage documents provider over the device's storage: ids "primary:<path>". */
    public static class StorageDocuments extends ContentProvider {
        /**
         * Document ids are "primary:" plus a path relative to external storage, and everything
         * after the first colon is that path. For example, "primary:Download/nokey" maps to the
         * storage root plus Download/nokey.
         */
        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(Environment.getExternalStorageDirectory(), id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            String root = Environment.getExternalStorageDirectory() + "/";
            // A URI whose last segment is children lists the folder's entries; any other URI
            // describes that one document.
            for (File f : "children".equals(uri.getLastPathSegment()) ? file.listFiles() : new File[] {file}) {
                // Ids are rebuilt by cutting the storage root prefix off each path, and folders
                // get the directory mime type.
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, "primary:" + f.getPath().substring(root.length()))
                        .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                        .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read only, whatever mode is asked for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing here: insert returns null, while delete and update return 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- helpers ----

    /** Home screen (first run: agree, which sets up the storage roots), tap an entry, wait for the scan. */
    private ConvertTaskActivity openConvertScreen(int entry) throws Exception {
        // Assigns main so tests can reach the main screen after the convert screen has opened.
        main = startApp();
        agree();
        main.findViewById(entry).performClick();
        ConvertTaskActivity task = open(main, ConvertTaskActivity.class);
        // The scan ends with the scan_complete toast, and waiting for it keeps taps off a list
        // that is still filling.
        waitFor(() -> app.getString(R.string.scan_complete).equals(ShadowToast.getTextOfLatestToast()));
        return task;
    }

    private ConvertDetailActivity toMkv(ConvertTaskActivity task) {
        tap(task, "clip.avi");
        pressNext(task);
        // The format dialog lists 12 choices; position 5 is the one the intent then carries as
        // "mkv".
        ListView formats = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items);
        assertEquals(12, formats.getAdapter().getCount());
        formats.performItemClick(null, 5, 5);
        ConvertDetailActivity detail = open(task, ConvertDetailActivity.class);
        assertEquals("mkv", detail.getIntent().getStringExtra("format"));
        return detail;
    }

    /** Next, then "try it" on the daily trial dialog. */
    private static void pressNext(Activity task) {
        click(task, R.id.menu_item_next);
        // The trial dialog comes up on each next, and its first button must be pressed before
        // anything else happens.
        click(ShadowDialog.getLatestDialog(), R.id.btn_dialog_first);
    }

    private ConvertDetailActivity next(ConvertTaskActivity task, String name) {
        tap(task, name);
        pressNext(task);
        return open(task, ConvertDetailActivity.class);
    }

    private static List<String> listed(Activity task) {
        ListView list = task.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Video) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static void tap(Activity task, String name) {
        ListView list = task.findViewById(R.id.listview);
        // The row is found by name through the adapter, and a missing name fails the test rather
        // than clicking a wrong row.
        int i = listed(task).indexOf(name);
        if (i < 0) fail(name + " is not listed");
        // A row view fresh from getView is clicked, so the list need not be laid out; the click
        // goes to its video_layout.
        list.getAdapter().getView(i, null, list).findViewById(R.id.video_layout).performClick();
    }

    private static void sortBy(Activity task, int position) {
        task.findViewById(R.id.iv_sort).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items);
        // Chooses a sort order by its position in the dialog list.
        items.performItemClick(null, position, position);
    }

    private static void click(Object screen, int id) {
        view(screen, id).performClick();
        idle(100);
    }

    private static void awaitText(Activity activity, int id, String expected) throws InterruptedException {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    /** A 2-second HLS download: Download/name.m3u8 with segments (and key.key when encrypted) in Download/name/. */
    private File hls(String name, boolean encrypted) throws Exception {
        // Segments go in Download/name, and the playlist names them relative to itself as
        // name/segN.ts.
        return hls(name, new File(download, name), name + "/", encrypted);
    }

    /** The same with its segments (and key) in dir, named in the playlist as base + file name. */
    private File hls(String name, File dir, String base, boolean encrypted) throws Exception {
        dir.mkdirs();
        // hls_time 1 cuts segments of about a second, and hls_list_size 0 keeps every segment in
        // the playlist. hls_base_url is put before each segment name.
        List<String> args = new ArrayList<>(Arrays.asList("-c:v", "mpeg2video", "-f", "hls", "-hls_time", "1",
                "-hls_list_size", "0", "-hls_base_url", base, "-hls_segment_filename", dir + "/seg%d.ts"));
        if (encrypted) {
            File key = new File(dir, "key.key");
            Files.write(key.toPath(), "fedcba9876543210".getBytes(StandardCharsets.US_ASCII));
            File info = new File(dir, "keyinfo.txt");
            // The key info file holds the URI written into the playlist, then the local key path
            // that ffmpeg reads.
            Files.write(info.toPath(), (base + "key.key\n" + key + "\n").getBytes(StandardCharsets.UTF_8));
            args.addAll(Arrays.asList("-hls_key_info_file", info.getPath()));
        }
        // The playlist always goes in Download, whatever folder holds the segments.
        File playlist = new File(download, name + ".m3u8");
        args.add(playlist.getPath());
        ffmpeg(2, args.toArray(new String[0]));
        return playlist;
    }

    /** MD5 of the decoded pictures. */
    private static String md5(File file) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-allowed_extensions", "ALL",
                "-i", file.getPath(), "-map", "0:v", "-f", "md5", "-"));
        // subList(3, 5) drops -allowed_extensions ALL for inputs that are not playlists, since
        // that option belongs to the HLS demuxer.
        if (!file.getName().endsWith(".m3u8")) cmd.subList(3, 5).clear(); // an hls option
        return run(cmd.toArray(new String[0]));
    }

    private static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    private static String run(String... cmd) throws Exception {
        // stderr goes to the test's own output, so ffmpeg errors show in the log; stdout is
        // collected as the result.
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        // stdout is read to the end before waitFor, so a full pipe cannot block the process, and a
        // non-zero exit fails the test.
        assertEquals(0, process.waitFor());
        return out.toString("UTF-8").trim();
    }
}
