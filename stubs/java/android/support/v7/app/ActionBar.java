// Stand-in for the support library's ActionBar (android.support.v7, not served here), for the served
// uCrop 2.2.0: the activity's AppCompat action bar, with the member UCropActivity calls.
package android.support.v7.app;

public class ActionBar {
    private final androidx.appcompat.app.ActionBar bar;

    ActionBar(androidx.appcompat.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }
}
