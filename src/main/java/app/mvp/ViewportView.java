package app.mvp;

/**
 * ContentView that can reset its view.
 */
public interface ViewportView extends ContentView {

     void resetView();
}
