/*
 * Callback for a camera button click, given the clicked view.
 */
package hu.talsano.instafullsize.gallery;

import android.view.View;

public interface CameraClickHandler {
    public void onCameraButtonClicked(View aView);
}
