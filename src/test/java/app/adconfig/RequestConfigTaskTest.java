/*
 * Each round starts a local stub server with a fixed answer, points the ad-config setting at one
 * path on it, runs the task and then checks which paths were asked for and how many times the
 * callback fired.
 */
package app.adconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lb.library.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.MediaManager;
import request.RequestParams;
import stubs.adconfig.AdConfigServer;
import util.FileUtils;
import util.IoUtils;

/**
 * The ad-config request goes to the address in the ad-config setting, and what that server answers
 * decides: official ads on calls the callback (on the main thread) with the ad manager, off does not.
 * The answer is kept on disk under adv/.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestConfigTaskTest {

    @Before
    public void setUp() {
        ContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * The server goes back through the one-element array, so the caller can still read its
     * requested paths after it has been stopped.
     */
    private List<MediaManager> request(String answer, String path, AdConfigServer[] server) throws Exception {
        server[0] = AdConfigServer.start(answer);
        AdConfigSettings.getInstance().setConfigUrl(server[0].getUrl(path));
        List<MediaManager> calls = Collections.synchronizedList(new ArrayList<>());
        // run() is called directly, so the request happens on the test thread; callbacks posted to
        // the main thread are only counted once the looper is idled.
        new RequestConfigTask(new RequestParams((manager, adInfo) -> calls.add(manager))).run();
        // Idling the main looper runs the callback posted there; without it the list would still
        // be empty when read.
        shadowOf(Looper.getMainLooper()).idle();
        server[0].stop();
        return calls;
    }

    @Test
    public void answerOfTheServerInTheSettingDecidesOfficialAds() throws Exception {
        AdConfigServer[] server = new AdConfigServer[1];

        List<MediaManager> on = request("{\"enableOfficialAds\":true}", "/adv/beta_on.json", server);
        assertEquals(Collections.singletonList("/adv/beta_on.json"), server[0].getRequestedPaths());
        assertEquals(1, on.size());
        assertSame(MediaManager.getInstance(), on.get(0));
        // The saved answer sits under the same relative path the server was asked for.
        assertTrue(new File(FileUtils.getRootPath() + "adv/beta_on.json").isFile());

        List<MediaManager> off = request("{\"enableOfficialAds\":false}", "/adv/beta_off.json", server);
        assertEquals(Collections.singletonList("/adv/beta_off.json"), server[0].getRequestedPaths());
        assertTrue(off.isEmpty());

        // A broken copy on disk is fetched again.
        File broken = new File(FileUtils.getRootPath() + "adv/beta_broken.json");
        // The cached file is cut off mid-value; the test expects the server to be asked once for
        // this path and the callback to fire from its fresh answer.
        IoUtils.writeText("{\"enableOfficialAds\":tr", broken);
        List<MediaManager> again = request("{\"enableOfficialAds\":true}", "/adv/beta_broken.json", server);
        assertEquals(Collections.singletonList("/adv/beta_broken.json"), server[0].getRequestedPaths());
        assertEquals(1, again.size());
    }
}
