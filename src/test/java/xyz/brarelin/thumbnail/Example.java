/*
 * Drives Main by hand on the images listed in the uris system property, with a callback standing
 * in for JS that prints and records each reply. A first get triggers the storage permission
 * request, which is printed and granted. Each URI then goes through get, one at a time, and clear
 * ends the run.
 */
package xyz.brarelin.thumbnail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Plays uni-app's part: -Duris= a comma-separated list of image paths or URLs. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Main main = new Main();
        main.mUniSDKInstance = new UniSDKInstance(activity);
        // Thread-safe because the callback may add replies on another thread while the test thread
        // reads the size.
        List<Object> replies = new CopyOnWriteArrayList<>();
        UniJSCallback toJS = reply -> {
            System.out.println("to JS: " + reply);
            replies.add(reply);
        };
        // A missing property makes this throw a NullPointerException.
        String[] uris = System.getProperty("uris").split(",");
        main.get(uris[0], toJS);
        MainTest.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        System.out.println("asked for: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExecutorService js = Executors.newSingleThreadExecutor();
        for (String uri : uris) {
            int before = replies.size();
            // Running on one executor thread keeps calls off the test thread and in order; get()
            // blocks until main.get returns and rethrows its failure.
            js.submit(() -> main.get(uri, toJS)).get();
            // If no reply comes within about 9 seconds, the loop simply moves on to the next URI.
            MainTest.await(() -> replies.size() > before);
        }
        js.submit(() -> main.clear(toJS)).get();
    }
}
