/*
 * Exercises the full-screen image browser using images served under /files/ by the platform
 * server. The first test clears a remembered path in ConstantUtil, as a process restart would, and
 * checks that the recreated browser keeps its page and loads its image again. The second test
 * pages through three images, saves the shown one to external storage, rotates it and taps it to
 * close the browser. Both tests build their image URLs by swapping the server's DNS path for
 * /files/.
 */
package com.norbemex.haiyan.edu.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.util.ConstantUtil;
import com.norbemex.haiyan.edu.widget.ImageBrowserContainer;
import com.norbemex.haiyan.edu.widget.NorbemexImageBrowser;
import com.norbemex.haiyan.edu.widget.NorbemexViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import platform.PlatformServer;
import uk.co.senab.photoview.PhotoViewAttacher;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    @Test
    public void aRecreatedBrowserShowsItsPageAgain() throws Exception {
        String base = platform.server.dnsUrl().replace(PlatformServer.DNS_PATH, "/files/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorbemexImageBrowser.class)
                .putExtra("IMAGE_LIST", new String[]{base + "title_B01_1.png", base + "title_B01_2.png"});
        ActivityController<NorbemexImageBrowser> controller = Robolectric.buildActivity(NorbemexImageBrowser.class, intent).setup();
        ((NorbemexViewPager) controller.get().findViewById(R.id.vpImage)).setCurrentItem(1);
        // The system ends the process meanwhile, so the paths the app remembered start empty again.
        Field imageCache = ConstantUtil.class.getDeclaredField("IMAGE_CACHE_PATH");
        imageCache.setAccessible(true);
        // The field is static, so reflection sets it with a null target. Setting it to "" is done
        // after setup and before recreate.
        imageCache.set(null, "");
        // recreate passes saved state to the new instance. The indicator reading "2/2" shows that
        // the selected item 1 survived, and the wait below checks that the image still loads after
        // the path was reset.
        NorbemexImageBrowser again = controller.recreate().get();
        assertEquals("2/2", ((TextView) again.findViewById(R.id.txtIndicator)).getText().toString());
        ImageView image = again.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.imgFullFigure);
        AppHost.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void theBrowserPagesSavesTheShownImageAndATapCloses() throws Exception {
        String base = platform.server.dnsUrl().replace(PlatformServer.DNS_PATH, "/files/");
        String[] images = {base + "title_B01_1.png", base + "title_B01_2.png", base + "title_B01_3.png"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorbemexImageBrowser.class)
                .putExtra("IMAGE_LIST", images).putExtra("IMAGE_INDEX", 0);
        NorbemexImageBrowser browser = AppHost.launch(NorbemexImageBrowser.class, intent);
        TextView indicator = browser.findViewById(R.id.txtIndicator);
        // IMAGE_INDEX 0 opens the first image, and the indicator is one-based as position/count,
        // so it reads "1/3" and then "2/3" after moving to item 1.
        assertEquals("1/3", indicator.getText().toString());
        ((NorbemexViewPager) browser.findViewById(R.id.vpImage)).setCurrentItem(1);
        assertEquals("2/3", indicator.getText().toString());

        browser.findViewById(R.id.image_download).performClick();
        AppHost.waitForToast("保存图片成功");
        // The expected file name is the shown URL with every slash and dot removed, plus ".jpg".
        // For example, "h/a.png" would give "hapng.jpg", saved under norbemex in external storage.
        String saved = images[1].replace("/", "").replace(".", "") + ".jpg";
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/norbemex/" + saved).exists());

        Fragment shown = browser.getSupportFragmentManager().getFragments().get(0);
        ((ImageBrowserContainer) shown).setRotateDegree(90, new BitmapDrawable(browser.getResources(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
        Bitmap rotated = ((BitmapDrawable) ((ImageView) shown.getView().findViewById(R.id.imgFullFigure)).getDrawable()).getBitmap();
        assertEquals(10, rotated.getWidth());
        assertEquals(20, rotated.getHeight());

        // The PhotoViewAttacher sits in a private field, so the tap listener is reached by
        // reflection. It is called at the image's centre (0.5, 0.5), and the browser must be
        // finishing afterwards.
        Field attacher = shown.getClass().getDeclaredField("pvaFullFigure");
        attacher.setAccessible(true);
        ((PhotoViewAttacher) attacher.get(shown)).getOnPhotoTapListener().onPhotoTap(shown.getView(), 0.5f, 0.5f);
        assertTrue(browser.isFinishing());
    }
}
