/*
 * Starts an image capture from the camera or from a gallery picker, then hands the chosen image to
 * the crop library. The caller must set activity before startCapture and sourceUri before
 * startCrop. Both capture paths report back to that activity's onActivityResult under request code
 * 200, and the camera permission answer comes back under 201.
 */
package capture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

/** Takes a photo or picks a gallery image, then crops it; TempActivity feeds it the results. */
public class ImageCaptureController {

    public static final int SOURCE_CAMERA = 0;
    public static final int SOURCE_GALLERY = 1;

    public Activity activity;
    public ImageCaptureListener listener;
    public int source;
    public Uri sourceUri;

    public ImageCaptureController(int source, ImageCaptureListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void startCapture() {
        if (source == SOURCE_CAMERA) {
            // Without the camera permission it only asks for it and returns, so capture must be
            // started again after the user answers.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 201);
                return;
            }
            File photoFile = new File(activity.getFilesDir(), "photo.jpg");
            // The authority is the package name, so getUriForFile needs a FileProvider declared
            // with that authority. The camera writes the full-size photo to photo.jpg in the files
            // dir, replacing any earlier one.
            Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, 200);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 200);
        }
    }

    public void setSourceUri(Uri uri) {
        this.sourceUri = uri;
    }

    public void startCrop() {
        CropImage.activity(sourceUri).start(activity);
    }
}
