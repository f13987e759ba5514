package com.norbemex.haiyan.edu.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.widget.NorbemexImageBrowser;
import com.norbemex.haiyan.edu.widget.NorbemexViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import platform.PlatformServer;
import uk.co.senab.photoview.PhotoViewAttacher;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    @Test
    public void theBrowserPagesSavesTheShownImageAndATapCloses() throws Exception {
        String base = platform.server.dnsUrl().replace(PlatformServer.DNS_PATH, "/files/");
        String[] images = {base + "title_B01_1.png", base + "title_B01_2.png", base + "title_B01_3.png"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorbemexImageBrowser.class)
                .putExtra("IMAGE_LIST", images).putExtra("IMAGE_INDEX", 0);
        NorbemexImageBrowser browser = AppHost.launch(NorbemexImageBrowser.class, intent);
        TextView indicator = browser.findViewById(R.id.txtIndicator);
        assertEquals("1/3", indicator.getText().toString());
        ((NorbemexViewPager) browser.findViewById(R.id.vpImage)).setCurrentItem(1);
        assertEquals("2/3", indicator.getText().toString());

        browser.findViewById(R.id.image_download).performClick();
        AppHost.waitForToast("保存图片成功");
        String saved = images[1].replace("/", "").replace(".", "") + ".jpg";
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/norbemex/" + saved).exists());

        Fragment shown = browser.getSupportFragmentManager().getFragments().get(0);
        Field attacher = shown.getClass().getDeclaredField("pvaFullFigure");
        attacher.setAccessible(true);
        ((PhotoViewAttacher) attacher.get(shown)).getOnPhotoTapListener().onPhotoTap(shown.getView(), 0.5f, 0.5f);
        assertTrue(browser.isFinishing());
    }
}
