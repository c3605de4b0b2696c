/*
 * Receives ZXing's possible-result-point callbacks and ignores each one, so candidate points found
 * during decoding never appear on the viewfinder overlay.
 */
package mining.app.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderListener implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ViewfinderListener(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint resultPoint) {
        // Possible result points are not drawn
    }

}
