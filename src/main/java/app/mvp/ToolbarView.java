package app.mvp;

/**
 * Marker type; adds nothing to SelectPhotoView.
 */
public interface ToolbarView extends SelectPhotoView {

}
