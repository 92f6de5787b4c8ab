package capture;

import android.net.Uri;

/** Told the Uri of the captured (and cropped) image. */
public interface ImageCaptureListener {

    void onImageCaptured(Uri uri);
}
