package app.mvp;

import mvp.MessageView;

/**
 * The product screen: shows the account name.
 */
public interface ProductView extends MessageView {

    void showName(String name);
}
