/*
 * Starts an image capture and turns the captured image into text for translation. capture hands
 * TempActivity a controller through CaptureControllerProvider, and that controller calls
 * onImageCaptured with the image's URI. ML Kit then reads the text asynchronously and either opens
 * TextTransActivity with it or shows a retry toast.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.activity.TextTransActivity;
import com.tormerio.filetranslator.camera.TempActivity;

import capture.CaptureControllerProvider;
import capture.ImageCaptureController;
import capture.ImageCaptureListener;

/** Reads the text of a captured image and opens it in TextTransActivity. */
public class PickerHelper implements ImageCaptureListener {

    public Activity activity;
    public int mode;

    public PickerHelper(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /** TempActivity gets an image from the camera or the gallery (ImageCaptureController's source) for this helper. */
    public void capture(int source) {
        // Stored before TempActivity starts so it is in place when the activity runs; each call
        // replaces the previous controller.
        CaptureControllerProvider.INSTANCE.controller = new ImageCaptureController(source, this);
        activity.startActivity(new Intent(activity, TempActivity.class));
    }

    @Override
    public void onImageCaptured(Uri uri) {
        try {
            // An unreadable URI makes fromFilePath throw, and the catch below turns that into the
            // same toast as a recognition failure.
            InputImage image = InputImage.fromFilePath(activity, uri);
            TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(image)
                    .addOnSuccessListener(new OnSuccessListener<Text>() {
                        @Override
                        public void onSuccess(Text result) {
                            String text = result.getText();
                            Intent intent = new Intent(activity, TextTransActivity.class);
                            intent.putExtra("fromImage", "image");
                            intent.putExtra("fromText", text);
                            // An image with no text still opens the screen, with the no_text title
                            // instead of the app name.
                            intent.putExtra("title", activity.getString(text.isEmpty() ? R.string.no_text : R.string.app_name));
                            activity.startActivity(intent);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Recognition errors arrive here asynchronously, after the try block
                            // has already finished.
                            showFailure();
                        }
                    });
        } catch (Exception e) {
            showFailure();
        }
    }

    void showFailure() {
        Toast.makeText(activity, activity.getString(R.string.try_again_pic), Toast.LENGTH_LONG).show();
    }
}
