package com.calravio.pickit.commonui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. FragmentActivity gives the screens getSupportFragmentManager().
 */
public class PickitActivity extends FragmentActivity {
}
