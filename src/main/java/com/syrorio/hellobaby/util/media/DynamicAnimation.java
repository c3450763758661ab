/*
 * Sets an ImageSwitcher's in and out animations to a random one of four matching pairs.
 */
package com.syrorio.hellobaby.util.media;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;

import com.syrorio.hellobaby.R;

import java.util.Random;

public class DynamicAnimation {
    private static int[] inArray = {R.anim.fade_in, R.anim.slide_in_left,R.anim.slide_in_right, R.anim.scale_in};
    private static int[] outArray = {R.anim.fade_out, R.anim.slide_out_right, R.anim.slide_out_left, R.anim.scale_out};

    public static void dynamic(Context c, ImageSwitcher view) {
        Random random = new Random(System.currentTimeMillis());
        int r = Math.abs(random.nextInt());
        // The remainder selects the same position in both arrays, so entry i of inArray runs with
        // entry i of outArray, e.g. slide in from left with slide out to right.
        int i = r % 4;
        view.setInAnimation(AnimationUtils.loadAnimation(c, inArray[i]));
        view.setOutAnimation(AnimationUtils.loadAnimation(c, outArray[i]));
    }
}
