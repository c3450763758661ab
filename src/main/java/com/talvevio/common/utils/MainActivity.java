/*
 * An activity that only shows the ac_image_pager layout and lets the options menu show without
 * adding any items.
 */
package com.talvevio.common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.syrorio.hellobaby.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource belongs to the hellobaby package.
        setContentView(R.layout.ac_image_pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be displayed, though nothing is inflated into it.
        return true;
    }

}
