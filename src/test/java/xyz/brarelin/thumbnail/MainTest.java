/*
 * Checks Main under Robolectric. get stores a generated image as a JPEG in tempFolder under
 * external storage and replies with its path, or with an empty string when a plain file already
 * holds that path; clear empties the folder and replies "over". Without permission, get only
 * requests it. Each test gets a fresh activity, Main and reply list.
 */
package xyz.brarelin.thumbnail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.*;
import android.os.*;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Main main = new Main();
    private final List<Object> replies = new ArrayList<>();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "tempFolder");

    {
        main.mUniSDKInstance = new UniSDKInstance(activity);
    }

    // Glide delivers on the main looper.
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 300 rounds of 30 ms (about 9 s) without failing, leaving a later
        // assertion to catch a missing reply; idling runs the tasks posted to the paused main
        // looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void get(String format) throws Exception {
        // The suffix has no dot, so the name ends in "png" or "gif"; ImageIO writes a black 40×30
        // image.
        File image = File.createTempFile("image", format);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, image);
        // The count is read before the call, so a reply given synchronously still counts.
        int before = replies.size();
        main.get(image.getPath(), replies::add);
        await(() -> replies.size() > before);
    }

    @Test
    public void getSavesEachImageAsJpegAndClearEmptiesTheFolder() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file named tempFolder blocks the directory, so the first get replies "".
        folder.createNewFile();
        get("png");
        // Removing the "" reply leaves the two paths at indexes 0 and 1 and "over" at index 2.
        assertEquals("", replies.remove(0));
        folder.delete();
        for (String format : new String[] {"png", "gif"}) {
            get(format);
            File saved = new File((String) replies.get(replies.size() - 1));
            Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
            assertEquals(folder, saved.getParentFile());
            // A JPEG starts with bytes FF D8; 0xD8 read as a signed byte is -40, so both PNG and
            // GIF input came out as JPEG.
            assertEquals(-40, Files.readAllBytes(saved.toPath())[1]);
            assertArrayEquals(new int[] {40, 30}, new int[] {bitmap.getWidth(), bitmap.getHeight()});
        }
        main.clear(replies::add);
        assertEquals(0, folder.list().length);
        assertEquals("over", replies.get(2));
    }

    @Test
    public void withoutPermissionGetAsksForItAndClearFindsNoFolder() throws Exception {
        get("png");
        main.clear(replies::add);
        // Only "over" is recorded, so get sent no reply without the permission.
        assertEquals(List.of("over"), replies);
        assertFalse(folder.exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
