package helpers;

import android.app.Dialog;
import android.view.View;

import capture.ImageCaptureController;

/** The camera choice of the picture dialog: TempActivity gets the image from the camera for the helper. */
public class CameraOptionListener implements View.OnClickListener {

    public PickerHelper helper;
    public Dialog dialog;

    public CameraOptionListener(PickerHelper helper, Dialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        helper.capture(ImageCaptureController.SOURCE_CAMERA);
    }
}
