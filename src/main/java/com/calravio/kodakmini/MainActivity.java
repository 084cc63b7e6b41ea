/*
 * Launcher screen whose four buttons each start one screen and choose its transition. Each
 * button's android:onClick handler calls open, which starts the screen and then sets the enter
 * animation for it and the exit animation for this screen.
 */
package com.calravio.kodakmini;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calravio.pickit.HelpActivity;
import com.calravio.pickit.InfoActivity;
import com.calravio.pickit.ProductActivity;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.phonecase.Phonecase;

/**
 * The launcher. Each screen opens with the mirror of the slide its close method leaves with.
 */
public class MainActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Phonecase slides in from the right while this screen slides out to the left; the other three
     * screens use slide_up and slide_down.
     */
    public void openPhonecase(View v) {
        open(Phonecase.class, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openProducts(View v) {
        open(ProductActivity.class, R.anim.slide_up, R.anim.slide_down);
    }

    public void openInfo(View v) {
        open(InfoActivity.class, R.anim.slide_up, R.anim.slide_down);
    }

    public void openHelp(View v) {
        open(HelpActivity.class, R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * overridePendingTransition must follow startActivity, because it applies to the transition
     * that call has just begun.
     */
    void open(Class<?> screen, int enterAnim, int exitAnim) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(enterAnim, exitAnim);
    }
}
