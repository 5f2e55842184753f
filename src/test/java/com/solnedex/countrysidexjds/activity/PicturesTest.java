/*
 * Robolectric tests of MainActivity's picture flow. The page's bridge call takePicture opens a
 * dialog offering the album or the camera, and the chosen picture is previewed in place of the
 * page. Cancel brings the page back. Confirm asks for WRITE_EXTERNAL_STORAGE, uploads the picture
 * to the UploadServer stub on another thread, and hands the server's answer to the page through
 * javacallAfterImageUpload. Helpers call the bridge from a separate thread, write tiny JPEG files,
 * and poll the main looper until that page call arrives.
 */
package com.solnedex.countrysidexjds.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnedex.countrysidexjds.R;
import com.solnedex.countrysidexjds.stubs.UploadServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Calls the bridge as the page does, from a thread of its own. */
    private Dialog openDialog() throws InterruptedException {
        // The bridge runs off the main thread, so the dialog only appears once the work it posts
        // is idled through.
        Thread bridge = new Thread(() -> activity.takePicture("photo"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void writePicture(OutputStream out) throws Exception {
        // An 8×8 JPEG at quality 90 is enough for a decodable picture; the stream is closed here.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void assertPreviewShown() {
        assertEquals(View.GONE, visibility(R.id.webviewLayout));
        assertEquals(View.VISIBLE, visibility(R.id.imageLayout));
        assertNotNull(((ImageView) activity.findViewById(R.id.progressImageView)).getDrawable());
    }

    private void assertPageShown() {
        assertEquals(View.VISIBLE, visibility(R.id.webviewLayout));
        assertEquals(View.GONE, visibility(R.id.imageLayout));
    }

    /** Picks a picture from the album, as the gallery would answer with a file: URI. */
    private File previewAlbumPicture(String name) throws Exception {
        File picture = new File(activity.getCacheDir(), name);
        writePicture(new FileOutputStream(picture));
        openDialog().findViewById(R.id.select_pictures).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A file: URI makes Tools.getRealFilePath return its path directly without asking
        // MediaStore.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    private String pageAnswer() throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webview);
        // Polls about ten seconds (500 rounds of 20 ms), idling the main looper each round,
        // because the upload answer arrives from another thread and is posted back.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url.startsWith("javascript:javacallAfterImageUpload")) {
                assertPageShown();
                return url;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the page heard nothing");
    }

    @Test
    public void albumOrCameraPictureIsPreviewedAndCancelShowsThePage() throws Exception {
        Dialog dialog = openDialog();
        assertEquals(activity.getString(R.string.menu_select_pictures),
                ((TextView) dialog.findViewById(R.id.tv_select_pictures)).getText().toString());
        assertEquals(activity.getString(R.string.menu_take_picture),
                ((TextView) dialog.findViewById(R.id.tv_take_picture)).getText().toString());
        dialog.findViewById(R.id.select_pictures).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "album.jpg");
        // A MediaStore content: URI makes the activity read the picture's path from the DATA
        // column.
        Uri media = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writePicture(activity.getContentResolver().openOutputStream(media));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media));
        assertPreviewShown();
        activity.findViewById(R.id.image_cancel_button).performClick();
        assertPageShown();

        openDialog().findViewById(R.id.take_picture).performClick();
        // Without mounted external storage the camera is not opened: only the toast appears.
        assertEquals("未获取到图片存储路径", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears FileProvider's cached roots, so the camera's output URI is built under this
        // test's folders.
        MainActivityTest.forgetFileProviderRoots();
        openDialog().findViewById(R.id.take_picture).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.solnedex.countrysidexjds.provider", output.getAuthority());
        writePicture(activity.getContentResolver().openOutputStream(output));
        // The camera answers with no data, so the preview must come from the output URI the
        // activity passed itself.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertPreviewShown();
    }

    @Test
    public void confirmUploadsThePictureAndThePageGetsTheServerAnswer() throws Exception {
        UploadServer server = new UploadServer();
        try {
            // With the permission already granted, confirming uploads at once without a permission
            // request.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File picture = previewAlbumPicture("upload.jpg");
            assertPreviewShown();
            activity.findViewById(R.id.image_confirm_button).performClick();
            String url = pageAnswer();
            byte[] bytes = Files.readAllBytes(picture.toPath());
            assertArrayEquals(bytes, server.file("upload.jpg"));
            // The stub's JSON answer, with the file name and its byte count, reaches the page
            // unchanged inside single quotes.
            assertEquals("javascript:javacallAfterImageUpload('{\"name\":\"upload.jpg\",\"size\":" + bytes.length + "}')", url);
        } finally {
            server.stop();
        }
    }

    @Test
    public void deniedPermissionOrNoServerStillBringsThePageBack() throws Exception {
        previewAlbumPicture("denied.jpg");
        activity.findViewById(R.id.image_confirm_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // A denied permission brings the page back without any upload.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertPageShown();

        previewAlbumPicture("unsent.jpg");
        activity.findViewById(R.id.image_confirm_button).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granted, but no server is running: the failed upload gives null, which reaches the page
        // as the text null.
        assertEquals("javascript:javacallAfterImageUpload('null')", pageAnswer());
    }
}
