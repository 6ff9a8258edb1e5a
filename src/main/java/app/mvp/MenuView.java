package app.mvp;

import android.view.View;
import android.widget.ImageView;

import mvp.MessageView;

/**
 * MessageView exposing its icon and action views.
 */
public interface MenuView extends MessageView {

    ImageView getAvatarView();

    View getActionView();
}
