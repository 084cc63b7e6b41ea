/*
 * Shows the help layout and closes it with a slide-up/slide-down animation, whether through the
 * close handler or the back key.
 */
package com.calravio.pickit;

import android.os.Bundle;
import android.view.View;

import com.calravio.pickit.commonui.PickitActivity;

public class HelpActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calravio.kodakmini.R.layout.activity_help);
    }

    public void close(View v) {
        finish();
        // Called after finish so this pair replaces the default exit animation of the closing
        // activity.
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_up,com.calravio.kodakmini.R.anim.slide_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_up,com.calravio.kodakmini.R.anim.slide_down);
    }
}
