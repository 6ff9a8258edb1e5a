// Stand-in for NewbieGuide (com.app.hubert.guide, not served): the entry point of the first-use
// tips, written from the project's callers (EquipmentPresenter.showGuide, MemoListFragment).
package com.app.hubert.guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    /** Name of the SharedPreferences file that remembers the labels already shown. */
    public static final String PREFERENCES = "NewbieGuide";

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(null, fragment);
    }
}
