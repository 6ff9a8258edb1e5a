package app.mvp;

/**
 * Marker type; adds nothing to MenuView.
 */
public interface ToolbarView extends MenuView {

}
