package com.valrofen.musicshare.musicshare;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    /**
     * Converts a size in dp to pixels on this device's screen.
     */
    public static int changeIntToDpi(int dp) {
        // The cast truncates, so 10 dp at density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
