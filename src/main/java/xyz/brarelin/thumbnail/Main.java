/*
 * Saves an image as a JPEG file in a tempFolder directory on external storage for uni-app
 * JavaScript, and can empty that folder again. get asks Glide for the image and a 0.1-scale
 * thumbnail, then writes one delivered bitmap per pair of deliveries and passes the file's
 * absolute path to the callback. clear deletes the files in the same folder and always answers
 * "over". Saving happens only once verifyPermissions reports write access.
 */
package xyz.brarelin.thumbnail;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Main extends UniModule {
    @UniJSMethod(uiThread = false)
    public void get(String uri, UniJSCallback callback) {

        Glide.with(this.mUniSDKInstance.getContext()).load(uri).decode(Bitmap.class).thumbnail(0.1f).into(new CustomTarget<Drawable>() {
            // Each get call builds a new target, so every request starts with its own counter at
            // 1.
            int counter = 1;

            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // Glide may call this twice, once for the 0.1 thumbnail and once for the full
                // image. counter lets only the first call of a pair save a file; the next call
                // resets it to 1 without saving.
                if (verifyPermissions() && counter == 1) {
                    counter++;
                    // Names differ only by millisecond, giving names such as temp<millis>.jpg.
                    String fileName = "temp" + System.currentTimeMillis() + ".jpg";
                    String subPathName = "tempFolder";
                    // This path must match the one clear builds, or clear would empty a different
                    // folder.
                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator + subPathName);

                    if (!dir.exists()) {
                        // If the folder still cannot be made, opening the stream throws
                        // FileNotFoundException and JS gets "".
                        dir.mkdirs();
                    }
                    File file = new File(dir, fileName);
                    // decode(Bitmap.class) gives only BitmapDrawable resources, so nothing fails
                    // this cast.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        // The callback runs only when the file could be opened; on failure JS gets
                        // "".
                        callback.invoke(file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        callback.invoke("");
                    } finally {
                        // fileOutputStream stays null when the constructor threw, so the close is
                        // skipped in that case.
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When permission is missing, no file is written and the callback gets no
                    // reply for this delivery.
                    counter = 1;
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load never calls the JS callback.
                super.onLoadFailed(errorDrawable);
            }

        });
    }

    @UniJSMethod(uiThread = false)
    public void clear(UniJSCallback callback) {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "tempFolder");
        // A missing folder counts as already cleared.
        if (!dir.exists()) { callback.invoke("over"); return; }
        // listFiles returns null if the path is not a directory or cannot be read; only direct
        // children are visited, and delete leaves a non-empty subfolder in place.
        File[] subFiles = dir.listFiles();
        if (subFiles != null) {
            for (File item : subFiles) {
                // 删除子文件
                item.delete();
            }
        }
        callback.invoke("over");
    }


    /**
     * 权限检查
     */
    public Boolean verifyPermissions() {
        // 存储权限的检测
        int writePermission = ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The request is asynchronous and this method returns false at once, so the current
            // save is skipped even if the user grants access; the cast throws if the context is
            // not an Activity.
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), permission, 1);
            return false;
        }
        return true;

    }
}
