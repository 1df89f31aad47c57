/*
 * Runs SubtitleDownloader's search and download calls against a local SubtitleServerStandIn, whose
 * address is passed through the system property SubtitleDownloader.SERVER_SETTING, and checks what
 * reaches the listener. The listener records each result and whether it ran on the main looper.
 * await pumps that looper until a callback sets answered, so every download call is followed by
 * await before results are read. setUp loads the server with three subtitles under two names, and
 * tearDown clears the property and stops the server.
 */
package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lb.country.Language;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import subtitle.listener.SubtitleDownloadListener;
import stubs.subtitles.SubtitleServerStandIn;

/**
 * Searching and downloading a subtitle through the app's client against the local subtitle
 * server: the search sends the name and languages with the user agent and lists what matches; the
 * download lands, unpacked, in the folder under the video's name; answers reach the listener on
 * the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloadTest {

    /**
     * Gives each test an empty directory, removed afterwards; the second test relies on it being
     * empty to check that a failed download leaves nothing behind.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SubtitleServerStandIn server;
    private Activity activity;
    private ArrayList<SubtitleInfo> found;
    private String downloaded;
    private boolean answered;
    private boolean onMain;

    /**
     * Both callbacks set answered, which is the flag await waits on, and note whether they ran on
     * the main looper.
     */
    private final SubtitleDownloadListener listener = new SubtitleDownloadListener() {
        @Override
        public void onSearchResult(SubtitleRequest request, ArrayList<SubtitleInfo> list) {
            found = list;
            answered = true;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo info, String path) {
            downloaded = path;
            answered = true;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new SubtitleServerStandIn(0);
        server.add("Holiday Trip", "Holiday.Trip.eng.srt", "eng", "English", "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        server.add("Holiday Trip", "Holiday.Trip.fre.srt", "fre", "French", "1\n00:00:01,000 --> 00:00:02,000\nBonjour\n");
        server.add("Other Film", "Other.eng.srt", "eng", "English", "1\n00:00:01,000 --> 00:00:02,000\nNo\n");
        // The property has to be set before any download call, since the client takes the server
        // address from it.
        System.setProperty(SubtitleDownloader.SERVER_SETTING, server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(SubtitleDownloader.SERVER_SETTING);
        server.stop();
    }

    @Test
    public void searchThenDownloadPutsTheSubtitleBesideTheVideoName() throws Exception {
        ImageEntity video = new ImageEntity();
        video.setPath("/sdcard/DCIM/holiday trip.mp4");
        SubtitleRequest request = new SubtitleRequest().setEntity(video)
                .setLanguages(Arrays.asList(new Language("eng", "English")))
                .setFileName("holiday trip.mp4").setUserAgent("GalleryTest v1");

        // This form, with no SubtitleInfo and no folder, is the search; its list arrives through
        // onSearchResult.
        SubtitleDownloader.download(activity, request, listener);
        await();
        assertTrue(onMain);
        assertEquals(1, found.size());
        SubtitleInfo info = found.get(0);
        assertEquals("Holiday.Trip.eng.srt", info.getTitle());
        assertEquals("English", info.getLanguage());
        assertTrue(info.getSize() > 0);
        List<String> requests = server.getRequests();
        // The first request line shows the name from "holiday trip.mp4" sent as holiday+trip,
        // without the extension, followed by the language code eng.
        assertEquals("GET /search/query-holiday+trip/sublanguageid-eng HTTP/1.1", requests.get(0));

        // The folder path ends in a slash, and the file is named after the video with .srt in
        // place of .mp4.
        String dir = new File(tmp.getRoot(), "subtitle").getPath() + "/";
        SubtitleDownloader.download(activity, request, info, dir, listener);
        await();
        assertTrue(onMain);
        assertEquals(new File(dir, "holiday trip.srt").getPath(), downloaded);
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nHello\n",
                new String(Files.readAllBytes(new File(downloaded).toPath()), StandardCharsets.UTF_8));
        // A file length equal to the listed size, together with the text check above, shows the
        // stored file is the unpacked subtitle text.
        assertEquals(info.getSize(), new File(downloaded).length());
    }

    @Test
    public void searchWithoutUserAgentOrServerFindsNothing() throws Exception {
        // No user agent is set here; the search still answers, with an empty list rather than
        // null.
        SubtitleRequest request = new SubtitleRequest().setEntity(new ImageEntity())
                .setLanguages(Arrays.asList(new Language("eng", "English"))).setFileName("holiday trip.mp4");
        SubtitleDownloader.download(activity, request, listener);
        await();
        assertNotNull(found);
        assertTrue(found.isEmpty());

        // Points at id 9, which the server was never given, so the download cannot succeed.
        SubtitleInfo gone = new SubtitleInfo("9", "x.srt", "English", 10, "srt", server.getUrl() + "download/9.gz");
        SubtitleDownloader.download(activity, request.setUserAgent("GalleryTest v1"), gone, tmp.getRoot().getPath(), listener);
        await();
        // downloaded staying null shows no path reached the listener, and the empty folder shows
        // no file was written.
        assertNull(downloaded);
        assertEquals(0, tmp.getRoot().list().length);
    }

    /**
     * answered is cleared first so an earlier answer does not count. The short sleep gives other
     * threads time to post back before the looper is idled again, and after 10 seconds the test
     * fails with "no answer".
     */
    private void await() throws InterruptedException {
        answered = false;
        long until = System.currentTimeMillis() + 10_000;
        while (!answered && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", answered);
    }
}
