/*
 * Hosts the capture flow for a shared ImageCaptureController taken from CaptureControllerProvider.
 * onCreate points the controller at this activity and starts capture. A grant for permission
 * request 201 starts capture again, and a denial finishes. An OK result for request 200 hands the
 * photo URI to the controller and starts the crop. An OK result for request 203 passes the cropped
 * URI to the controller's listener and finishes. Every other outcome finishes, and an exception
 * also shows a retry toast.
 */
package com.tormerio.filetranslator.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tormerio.filetranslator.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

import base.BaseActivity;

import capture.CaptureControllerProvider;
import capture.ImageCaptureController;
import capture.ImageCaptureListener;

/** @noinspection deprecation*/
public class TempActivity extends BaseActivity {

    /**
     * Taken from CaptureControllerProvider in onCreate and given this activity, so
     * cameraController.activity.finish() ends this screen.
     */
    public ImageCaptureController cameraController;

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request 201 is treated as the permission answer; any other request code just
        // finishes. An empty grantResults, as on a cancelled request, counts as a denial.
        if (requestCode == 201) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraController.startCapture();
            } else {
                cameraController.activity.finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A result other than RESULT_OK, such as a cancel, finishes quietly without the toast.
            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == 200) {
                    Uri imageUri;
                    if (data != null) {
                        imageUri = data.getData();
                    } else {
                        // no data returned: the camera wrote the photo to the app's files folder
                        File photoFile = new File(cameraController.activity.getFilesDir().getAbsolutePath(), "photo.jpg");
                        Context context = cameraController.activity;
                        // The FileProvider authority used here is the app's package name. If no
                        // provider is declared with that authority, getUriForFile throws, and the
                        // catch below shows the toast.
                        imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), photoFile);
                    }

                    cameraController.setSourceUri(imageUri);
                    // The URI is stored on the controller before startCrop is called.
                    cameraController.startCrop();

                } else if (requestCode == 203) {
                    if (data != null) {
                        // If the crop result extra is missing, result is null and getUri throws,
                        // which ends in the toast-and-finish path.
                        CropImage.ActivityResult result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                        Uri resultUri = result.getUri();
                        ImageCaptureListener listener = cameraController.listener;
                        // The listener is optional; the activity finishes whether or not one is
                        // set.
                        if (listener != null) {
                            listener.onImageCaptured(resultUri);
                        }
                        cameraController.activity.finish();
                    } else {
                        finish();
                    }
                }

            } else {
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(TempActivity.this, getApplicationContext().getString(R.string.try_again_pic), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cameraController = CaptureControllerProvider.INSTANCE.controller;

        // With no controller in the provider, nothing is started and the activity stays open.
        if (cameraController != null) {
            cameraController.activity = this;
            cameraController.startCapture();
        }
    }
}
