package xyz.brarelin.thumbnail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.*;
import android.os.*;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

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
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void get(int width, int height) throws Exception {
        File image = File.createTempFile("image", ".png");
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        int before = replies.size();
        main.get(image.getPath(), replies::add);
        await(() -> replies.size() > before && Main.counter == 1);
    }

    @Test
    public void getSavesEachImageAsJpegAndClearEmptiesTheFolder() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int[] size : new int[][] {{40, 30}, {20, 50}}) {
            get(size[0], size[1]);
            File saved = new File((String) replies.get(replies.size() - 1));
            Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
            assertEquals(folder, saved.getParentFile());
            assertEquals(-40, Files.readAllBytes(saved.toPath())[1]);
            assertArrayEquals(size, new int[] {bitmap.getWidth(), bitmap.getHeight()});
        }
        main.clear(replies::add);
        assertEquals(0, folder.list().length);
        assertEquals("over", replies.get(2));
    }

    @Test
    public void withoutPermissionGetAsksForItAndClearFindsNoFolder() throws Exception {
        get(40, 30);
        main.clear(replies::add);
        assertTrue(replies.isEmpty());
        assertFalse(folder.exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
