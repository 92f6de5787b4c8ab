package helpers;

import android.app.Dialog;
import android.view.View;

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
        helper.capture(ImageCaptureController.SOURCE_GALLERY);
    }
}
