// Stand-in for CameraX's PreviewView (androidx.camera:camera-view is not served): a plain, empty
// FrameLayout, only so that camera_fragment inflates. The camera screen shows its preview on its
// own SurfaceView through android.hardware.Camera.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
