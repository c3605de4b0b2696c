package mining.app.zxing.camera;

/**
 * What the camera screen is doing: scanning a barcode, framing a cover or a page photo, or showing
 * a finished capture.
 */
public enum CameraState {
    /**
     * Only in this state does CaptureHandler decode frames. It also gives the framing rect its
     * wide strip.
     */
    BAR_CODE,
    COVER,
    PAGE,
    COMPLETE
}
