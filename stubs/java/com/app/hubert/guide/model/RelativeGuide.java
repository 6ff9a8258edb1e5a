// Stand-in for NewbieGuide (not served): a tip layout placed beside a highlighted view, on the
// side the gravity names (Gravity.LEFT, TOP, RIGHT or BOTTOM).
package com.app.hubert.guide.model;

public class RelativeGuide {
    public final int layout;
    public final int gravity;

    public RelativeGuide(int layout, int gravity) {
        this.layout = layout;
        this.gravity = gravity;
    }
}
