package app.mvp;

/**
 * The member-add screen; adds nothing to SelectPhotoView.
 */
public interface MemberAddView extends SelectPhotoView {

}
