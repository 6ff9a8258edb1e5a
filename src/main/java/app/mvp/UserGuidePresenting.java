package app.mvp;

import mvp.Presenter;

/**
 * Presenter of the user guide pages.
 */
public interface UserGuidePresenting extends Presenter {
}
