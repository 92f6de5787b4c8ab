/*
 * Each test starts at TextTransActivity's camera button, whose CAMERA request 101 must be granted
 * before a Camera/Gallery dialog appears; the choice starts TempActivity. TempActivity either
 * picks an image with ACTION_GET_CONTENT or captures one into a FileProvider URI, both under
 * request code 200. It hands a picked image to the cropper under 203 and finishes, and after a
 * crop a new TextTransActivity starts whose source text is the recognized line. Native graphics
 * mode makes the drawn text real pixels so recognition can read it.
 */
package com.tormerio.filetranslator.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;
import com.tormerio.filetranslator.activity.TextTransActivity;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A camera or gallery picture becomes the text screen's source text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureToTextTest {

    /** Taps the camera button and answers its request 101 for CAMERA with result, as the system would; returns the latest dialog. */
    private static Dialog ask(TextTransActivity text, int result) {
        text.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(text).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Results 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        text.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{result});
        return ShadowDialog.getLatestDialog();
    }

    /** The camera button's request is granted and the given choice of the dialog is tapped; returns TempActivity. */
    private static TempActivity choose(TextTransActivity text, int choice) {
        Dialog dialog = ask(text, 0);
        assertEquals("Camera", ((TextView) dialog.findViewById(R.id.pick_from_camera)).getText().toString());
        assertEquals("Gallery", ((TextView) dialog.findViewById(R.id.pick_from_gallery)).getText().toString());
        dialog.findViewById(choice).performClick();
        assertFalse(dialog.isShowing());
        // TempActivity is built from the very intent the text screen started, so it receives that
        // intent's extras.
        return Robolectric.buildActivity(TempActivity.class, shadowOf(text).getNextStartedActivity()).setup().get();
    }

    @Test
    public void galleryImageWithPrintedLineBecomesSourceText() throws Exception {
        TestSupport.resetFileProvider();
        TextTransActivity text = Robolectric.buildActivity(TextTransActivity.class).setup().get();
        File stale = new File(text.getCacheDir(), "old.png");
        // A leftover cache file that must be deleted once TempActivity starts.
        assertTrue(stale.createNewFile());
        Bitmap bitmap = Bitmap.createBitmap(900, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The default paint color is black, so the line is dark text on white; size 48 at baseline
        // 80 fits the 120-pixel height.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        canvas.drawText("The quick brown fox jumps", 20, 80, paint);
        // Saved under the files directory so FileProvider can serve it, as with photo.jpg in the
        // other test.
        File png = new File(text.getFilesDir(), "line.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        TempActivity temp = choose(text, R.id.pick_from_gallery);
        assertFalse(stale.exists());
        ShadowActivity.IntentForResult pick = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The result carries a content URI for the picture, as a gallery app would return.
        Intent picked = new Intent().setData(FileProvider.getUriForFile(text, text.getPackageName(), png));
        shadowOf(temp).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        ShadowActivity.IntentForResult crop = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper is run for real from its request intent; pressing crop sets its result,
        // which is handed back to TempActivity.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.cropButton.performClick();
        shadowOf(temp).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // After a crop TempActivity closes itself and the text screen starts the next one.
        assertTrue(temp.isFinishing());

        Intent opened = shadowOf(text).getNextStartedActivity();
        assertEquals(TextTransActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(text.getString(R.string.app_name), opened.getStringExtra("title"));
        TextTransActivity shown = Robolectric.buildActivity(TextTransActivity.class, opened).setup().get();
        assertEquals("The quick brown fox jumps", ((TextView) shown.findViewById(R.id.srcText)).getText().toString());
    }

    @Test
    public void cancelledCaptureClosesTempActivity() throws Exception {
        TestSupport.resetFileProvider();
        TextTransActivity text = Robolectric.buildActivity(TextTransActivity.class).setup().get();
        assertNull(ask(text, -1)); // the screen's own request refused: no dialog

        // Camera permission refused.
        TempActivity temp = choose(text, R.id.pick_from_camera);
        assertEquals(201, shadowOf(temp).getLastRequestedPermission().requestCode);
        // Denying TempActivity's own request 201 closes it.
        temp.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(temp.isFinishing());

        // Permission given, photo cancelled.
        shadowOf(text.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA already granted, TempActivity goes straight to the capture intent instead of
        // asking again.
        temp = choose(text, R.id.pick_from_camera);
        ShadowActivity.IntentForResult shot = shadowOf(temp).getNextStartedActivityForResult();
        assertEquals(200, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture writes into photo.jpg under the provider whose authority is the package
        // name.
        assertEquals("content://com.tormerio.filetranslator/files/photo.jpg",
                shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        shadowOf(temp).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertTrue(temp.isFinishing());
        ShadowActivity.IntentForResult next = shadowOf(temp).getNextStartedActivityForResult();
        // A cancelled capture must not reach the cropper; any started request other than 203 is
        // allowed.
        assertTrue(next == null || next.requestCode != 203);
    }
}
