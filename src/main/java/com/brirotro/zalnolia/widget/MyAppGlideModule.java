package com.brirotro.zalnolia.widget;

import android.content.Context;

public class MyAppGlideModule extends d4.a_2 {
    @Override
    public void b(Context context, i3.f_2 builder) {
        // Decodes images as RGB_565 by default, at 2 bytes per pixel instead of 4 and with no
        // alpha.
        builder.b(new f4.e_2().s(l3.b_2.PREFER_RGB_565).k());
    }
}
