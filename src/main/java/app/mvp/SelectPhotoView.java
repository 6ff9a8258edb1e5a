package app.mvp;

import android.view.View;
import android.widget.ImageView;

import mvp.MessageView;

/**
 * A screen that picks a photo: the action view that starts it and the avatar view that shows it.
 */
public interface SelectPhotoView extends MessageView {

    ImageView getAvatarView();

    View getActionView();
}
