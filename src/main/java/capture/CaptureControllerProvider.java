package capture;

/** Holds the controller that the next TempActivity picks up. */
public enum CaptureControllerProvider {
    INSTANCE;

    public ImageCaptureController controller;
}
