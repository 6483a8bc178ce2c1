/*
 * Thin subclass of PhotoView's attacher, bound to a CornorImageView. reset re-runs the attacher's
 * update so the zoom matches a newly set drawable.
 */
package com.garlara.showpicture.photoview;

import com.garlara.showpicture.CornorImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch and double-tap zoom for a CornorImageView.
 */
public class PhotoZoomHelper extends PhotoViewAttacher {

    public PhotoZoomHelper(CornorImageView imageView) {
        super(imageView);
    }

    /**
     * Drops any zoom and fits the current drawable to the view again.
     */
    public void reset() {
        update();
    }
}
