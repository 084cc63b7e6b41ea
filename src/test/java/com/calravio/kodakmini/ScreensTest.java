/*
 * Robolectric tests for the launcher, help, info, product and web screens and for the file
 * provider. Tests drive a screen by clicking children of its layout root by index, then check
 * started screens through the shadow's list of started intents.
 */
package com.calravio.kodakmini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calravio.pickit.HelpActivity;
import com.calravio.pickit.InfoActivity;
import com.calravio.pickit.ProductActivity;
import com.calravio.pickit.WebViewActivity;
import com.calravio.pickit.phonecase.Phonecase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Clicks the index-th view of the screen's layout, as its android:onClick says. */
    static void click(Activity activity, int index) {
        // The content frame's first child is the layout root; index counts its direct children in
        // layout order, so rearranging a layout changes which button a test clicks.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(index).performClick();
    }

    static Intent nextStarted(Activity activity) {
        // Takes the next intent off the started list, so each click is paired with exactly one
        // call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensEachScreen() {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        Class<?>[] screens = {Phonecase.class, ProductActivity.class, InfoActivity.class, HelpActivity.class};
        // Children 0 to 3 of the launcher layout must be the buttons for these four screens, in
        // this order.
        for (int i = 0; i < screens.length; i++) {
            click(launcher, i);
            assertEquals(screens[i].getName(), nextStarted(launcher).getComponent().getClassName());
        }
    }

    @Test
    public void helpAndInfoClose() {
        Activity help = Robolectric.setupActivity(HelpActivity.class);
        // Child 0 of both layouts is the close button; isFinishing shows that finish was called.
        click(help, 0);
        assertTrue(help.isFinishing());
        Activity info = Robolectric.setupActivity(InfoActivity.class);
        click(info, 0);
        assertTrue(info.isFinishing());
    }

    @Test
    public void infoShowsVersion() {
        Activity info = Robolectric.setupActivity(InfoActivity.class);
        assertEquals("Current version: 1.0", ((TextView) info.findViewById(R.id.textview_info_version)).getText().toString());
    }

    @Test
    public void productButtonsOpenTheirImageForTheLanguage() {
        // Row 0 lists the Korean images and row 1 the English ones; column b is the file for
        // product button b + 1.
        String[][] expected = {
                {"3068133849_s9OmiExq_m1.png", "3068133849_YnNZw5Jg_m2.png", "990651125_XLxm9MCs_Stickit.jpg"},
                {"3068133849_MdVguBnE_m1.png", "M2_EC8381EC84B8EC84A4EBAA85_ED8E98EC9DB4ECA780_EN.jpg", "yYk0WweU_Stickit_EN.jpg"}};
        String[] languages = {"ko", "en"};
        // The default locale is global, so it is restored in finally even when an assertion fails.
        Locale before = Locale.getDefault();
        try {
            for (int l = 0; l < languages.length; l++) {
                Locale.setDefault(new Locale(languages[l]));
                // Set up after the locale changes, so the screen builds its addresses for that
                // language.
                Activity products = Robolectric.setupActivity(ProductActivity.class);
                for (int b = 0; b < 3; b++) {
                    // Child 0 is skipped; children 1 to 3 are the product buttons.
                    click(products, b + 1);
                    Intent intent = nextStarted(products);
                    assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
                    String url = intent.getStringExtra("url");
                    assertTrue(url, url.endsWith(expected[l][b]));
                    // Started with the exact intent the button sent, so the web screen reads the
                    // same url extra and its WebView must report loading exactly that address.
                    WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
                    assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
                }
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void fileProviderSharesCacheFiles() throws Exception {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        File file = new File(launcher.getCacheDir(), "shared.jpg");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(file.toPath(), bytes);
        // The authority and the cache file must match the app's file provider setup, or
        // getUriForFile throws; the returned content uri must read back the four bytes just
        // written.
        Uri uri = FileProvider.getUriForFile(launcher, "com.calravio.kodakmini.fileprovider", file);
        assertEquals("content", uri.getScheme());
        try (InputStream in = launcher.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
