/*
 * Shows the info screen with the installed app's version name, and offers a close action and a
 * test action that opens the print preview screen. Closing by button or back key plays the
 * slide-up/slide-down animation.
 */
package com.calravio.pickit;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.preview.PreviewActivity;

public class InfoActivity extends PickitActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calravio.kodakmini.R.layout.activity_info);

        // Looks up this app's own package; if the lookup throws, the error is only printed and the
        // version text keeps whatever the layout set.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            TextView tv = (TextView) findViewById(com.calravio.kodakmini.R.id.textview_info_version);
            String versionString = getString(R.string.current_version);
            // Produces text such as "<label>: 1.2" from the string resource and the package's
            // versionName.
            tv.setText(versionString +": " +  pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void close(View v) {
        finish();
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_up,com.calravio.kodakmini.R.anim.slide_down);
    }

    public void testPrint(View v) {

        Log.d("test", "Test print");
        Intent printIntent = new Intent(this, PreviewActivity.class);
        startActivity(printIntent);
        // Enters the preview with a sideways slide, unlike the vertical slide used when this
        // screen closes.
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_in_right,com.calravio.kodakmini.R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_up,com.calravio.kodakmini.R.anim.slide_down);
    }
}
