package helpers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.tormerio.filetranslator.camera.TempActivity;

import capture.CaptureControllerProvider;
import capture.ImageCaptureController;

/** The gallery choice of the picture dialog: TempActivity gets the image from the gallery for the helper. */
public class GalleryOptionListener implements View.OnClickListener {

    public PickerHelper helper;
    public Dialog dialog;

    public GalleryOptionListener(PickerHelper helper, Dialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        CaptureControllerProvider.INSTANCE.controller = new ImageCaptureController(ImageCaptureController.SOURCE_GALLERY, helper);
        helper.activity.startActivity(new Intent(helper.activity, TempActivity.class));
    }
}
