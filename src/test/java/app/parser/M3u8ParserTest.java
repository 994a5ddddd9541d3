/*
 * Feeds small playlists written to a temporary folder through M3u8Parser.parse and
 * VideoUtils.createParsedVideo, then checks the parsed result and the Video fields built from it.
 * write stores UTF-8 text under the rule's folder, and parse hands over its path, so each case is
 * one string in and one M3u8Result out.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torveren.videoconvert.bean.Video;
import com.torveren.videoconvert.parser.bean.KeyType;

import app.m3u8.M3u8Result;
import app.util.VideoUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's m3u8 parser and the video fields the scanner fills from it. */
@RunWith(RobolectricTestRunner.class)
public class M3u8ParserTest {
    /**
     * A fresh folder for each test, which JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private M3u8Result parse(String text) throws Exception {
        return M3u8Parser.parse(write("p.m3u8", text).getPath());
    }

    @Test
    public void parseReadsVersionKeySegmentsAndErrors() throws Exception {
        // The leading byte order mark and the blank line between segments are ignored. The version
        // is read as the string "3", and two segments are listed.
        M3u8Result plain = parse("\uFEFF\n#EXTM3U\n#EXT-X-VERSION:3\n#EXTINF:1.0,\na/0.ts\n\n#EXTINF:1.0,\na/1.ts\n#EXT-X-ENDLIST\n");
        assertTrue(plain.isValid());
        assertEquals("3", plain.version);
        assertNull(plain.keyInfo);
        assertEquals("a/0.ts", plain.tsList.get(0));
        assertEquals(2, plain.tsList.size());

        // With several key tags, the AES-128 one is kept. METHOD=NONE is skipped, and the later
        // SAMPLE-AES tag does not replace it.
        M3u8Result aes = parse("#EXTM3U\n#EXT-X-KEY:METHOD=NONE\n#EXT-X-KEY:METHOD=AES-128,URI=\"a/key.key\",IV=0x1\n"
                + "#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"b\"\nx.ts\n");
        assertEquals(KeyType.KEY_AES_128, aes.keyInfo.keyType);
        assertEquals("AES-128", aes.keyInfo.method);
        assertNull(aes.version);
        assertEquals(KeyType.KEY_SAMPLE_AES, parse("#EXTM3U\n#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"k\"\nx.ts\n").keyInfo.keyType);
        // An unknown method is classed as KEY_OTHER_METHOD rather than rejected.
        assertEquals(KeyType.KEY_OTHER_METHOD, parse("#EXTM3U\n#EXT-X-KEY:METHOD=SM4,URI=\"k\"\nx.ts\n").keyInfo.keyType);

        // Without the #EXTM3U header the result is invalid with ERROR_M3U8_NOT_M3U8. A header with
        // no segments gives ERROR_M3U8_NO_SEGMENT.
        M3u8Result noHeader = parse("x.ts\n");
        assertFalse(noHeader.isValid());
        assertEquals(M3u8Result.ERROR_M3U8_NOT_M3U8, noHeader.errorCode);
        assertEquals(M3u8Result.ERROR_M3U8_NO_SEGMENT, parse("#EXTM3U\n#EXT-X-ENDLIST\n").errorCode);
        // A missing file throws an exception instead of returning an error code.
        try {
            M3u8Parser.parse(new File(dir.getRoot(), "gone.m3u8").getPath());
            fail("a missing playlist must throw");
        } catch (Exception expected) {
        }
    }

    @Test
    public void scannedVideoCarriesCountsFirstSegmentAndKind() throws Exception {
        // Three segments declared, two downloaded into the folder named like the playlist.
        new File(dir.getRoot(), "v").mkdir();
        write("v/0.ts", "x");
        write("v/1.ts", "x");
        File playlist = write("v.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"v/key.key\"\nv/0.ts\nv/1.ts\nv/2.ts\n");
        Video video = VideoUtils.createParsedVideo(playlist);
        // declaredTsNum counts the playlist entries (3), and realTsNum counts the files found on
        // disk (2). firstTsPath is resolved against the playlist's folder.
        assertEquals(3, video.declaredTsNum);
        assertEquals(2, video.realTsNum);
        assertEquals(dir.getRoot() + "/v/0.ts", video.firstTsPath);
        // The key tag makes both isEncrypted and isEncryptVideo true.
        assertTrue(video.isEncrypted() && video.isEncryptVideo());

        // A UC browser download names its segments by file URI inside "<name>.m3u8_contents".
        File uc = write("u.m3u8", "#EXTM3U\n#EXTINF:1.0,\nfile:///storage/emulated/0/UCDownloads/VideoData/u.m3u8_contents/0.ts\n");
        video = VideoUtils.createParsedVideo(uc);
        assertTrue(video.isUcVideo());
        assertFalse(video.isEncrypted());
        // The storage prefix of the file URI is dropped. The path is kept from the contents folder
        // name on and placed beside the playlist.
        assertEquals(dir.getRoot() + "/u.m3u8_contents/0.ts", video.firstTsPath);
    }
}
