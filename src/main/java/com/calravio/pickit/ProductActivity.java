/*
 * Shows product info with three buttons, each opening a product image address inside
 * WebViewActivity. A Korean or an English image is picked by the device's default locale. Closing
 * by button or back key plays the slide-up/slide-down animation.
 */
package com.calravio.pickit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calravio.pickit.commonui.PickitActivity;

import java.util.Locale;

public class ProductActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calravio.kodakmini.R.layout.activity_product);
    }

    public void close(View v) {
        finish();
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_up,com.calravio.kodakmini.R.anim.slide_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_up,com.calravio.kodakmini.R.anim.slide_down);
    }

    /**
     * Passes the address to WebViewActivity under the "url" extra key and opens it with the same
     * vertical slide used when this screen closes.
     */
    void goToUrl(Activity activity, String url) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("url", url);
        startActivity(webViewIntent);
        overridePendingTransition(com.calravio.kodakmini.R.anim.slide_up,com.calravio.kodakmini.R.anim.slide_down);
    }

    public void onClickM1(View v)
    {
        // Only a default locale whose language code is exactly "ko" gets the first address; any
        // other language gets the second.
        if (Locale.getDefault().getLanguage().contentEquals("ko"))
            goToUrl(this, "http://www.photoprinter.example/mobile_photo_printer/admin/product/3068133849_s9OmiExq_m1.png");
        else
            goToUrl(this, "http://www.photoprinter.example/mobile_photo_printer/admin/product/3068133849_MdVguBnE_m1.png");
    }

    public void onClickM2(View v)
    {
        if (Locale.getDefault().getLanguage().contentEquals("ko"))
            goToUrl(this, "http://www.photoprinter.example/mobile_photo_printer/admin/product/3068133849_YnNZw5Jg_m2.png");
        else
            goToUrl(this, "http://www.photoprinter.example/mobile_photo_printer/admin/product/990651125_BH3zTvpK_M2_EC8381EC84B8EC84A4EBAA85_ED8E98EC9DB4ECA780_EN.jpg");
    }

    /**
     * Same locale rule as the other two handlers, here for the third product's image.
     */
    public void onClickS1(View v)
    {
        if (Locale.getDefault().getLanguage().contentEquals("ko"))
            goToUrl(this, "http://www.photoprinter.example/mobile_photo_printer/admin/product/990651125_XLxm9MCs_Stickit.jpg");
        else
            goToUrl(this, "http://www.photoprinter.example/mobile_photo_printer/admin/product/990651125_yYk0WweU_Stickit_EN.jpg");

    }
}
