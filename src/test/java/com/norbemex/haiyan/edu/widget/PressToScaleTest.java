/*
 * Robolectric test that turns on press-to-scale in two image view classes by writing their private
 * fields. It presses each view with synthetic touch events and checks three things: the layout
 * size shrinks by the rate on touch down, the width returns on touch up, and the release still
 * counts as a click.
 */
package com.norbemex.haiyan.edu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PressToScaleTest {

    /**
     * getDeclaredField searches only the concrete class, so each view class must declare both
     * fields itself; an inherited field would throw NoSuchFieldException here.
     */
    private static void set(ImageView view, String name, Object value) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(view, value);
    }

    @Test
    public void aPressedViewShrinksByItsRateAndATapStillClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (ImageView view : new ImageView[]{new NorbemexImageTextView(activity), new NorbemexImageView(activity)}) {
            // Press-to-scale as the changeSize and changeRate attributes turn it on.
            set(view, "bChangeSize", true);
            set(view, "fChangeRate", 0.9f);
            FrameLayout parent = new FrameLayout(activity);
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            activity.setContentView(parent);
            // Lays the view out at 100 by 50, so with rate 0.9 the pressed size expected below is
            // 90 by 45.
            view.layout(0, 0, 100, 50);
            AtomicBoolean clicked = new AtomicBoolean();
            view.setOnClickListener(v -> clicked.set(true));

            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(90, view.getLayoutParams().width);
            assertEquals(45, view.getLayoutParams().height);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
            // Runs work queued on the main looper during the up event, such as a posted click,
            // before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
            assertTrue(clicked.get());
        }
    }
}
