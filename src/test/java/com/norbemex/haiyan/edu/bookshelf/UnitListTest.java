/*
 * Robolectric test that follows a downloaded textbook from its lesson list to a played lecture,
 * against the platform server that PlatformRule provides. It signs in, downloads the first
 * first-grade Chinese book and opens its units. One lesson opens its lecture list directly, while
 * the other first shows a chooser with two buttons, and the second button passes suit_no "2". The
 * test then checks that a lecture row takes its icon from the image cache, and that tapping the
 * lecture starts the video player with the lecture's uid and video URL.
 */
package com.norbemex.haiyan.edu.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.common.PlayVideoLineActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.support.Textbooks;
import com.norbemex.haiyan.edu.util.SQLiteDBUtil;
import com.norbemex.haiyan.edu.widget.NorbemexImageTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UnitListTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * Runs the list's click handling on a freshly built row view, as a tap on that row would, and
     * passes the position as the id too.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String lecture(QuestionListActivity lectures, int position) {
        // Reads the "name" entry of the adapter's item map at that position.
        return (String) ((HashMap<?, ?>) ((ListView) lectures.findViewById(R.id.listQuestion)).getAdapter().getItem(position)).get("name");
    }

    @Test
    public void lessonsOpenTheirSuitsLecturesAndALectureIsPlayed() throws Exception {
        platform.signIn("13900000071");
        Textbooks.download(Textbooks.results("course_id=chinese&grade=1"), 0);
        // The unit list needs the textbook uid as an extra; T101 is the book downloaded just
        // before.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UnitListActivity.class).putExtra("text_book_uid", "T101");
        UnitListActivity units = AppHost.launch(UnitListActivity.class, open);
        ListView lessons = units.findViewById(R.id.listQuestion);
        assertEquals(2, lessons.getAdapter().getCount());
        assertEquals("识字一", ((HashMap<?, ?>) lessons.getAdapter().getItem(0)).get("name"));

        // The lesson at position 1 opens its lecture list at once, without a chooser.
        tap(lessons, 1);
        QuestionListActivity single = AppHost.next(QuestionListActivity.class);
        assertEquals(1, ((ListView) single.findViewById(R.id.listQuestion)).getAdapter().getCount());
        assertEquals("单韵母a o e", lecture(single, 0));

        // The lesson at position 0 first shows a dialog with two buttons.
        tap(lessons, 0);
        Dialog chooser = ShadowDialog.getLatestDialog();
        LinearLayout buttons = chooser.findViewById(R.id.lyButton);
        assertEquals(2, buttons.getChildCount());
        // The second button opens the lecture list with suit number "2".
        buttons.getChildAt(1).performClick();
        QuestionListActivity lectures = AppHost.next(QuestionListActivity.class);
        assertEquals("2", lectures.getIntent().getStringExtra("suit_no"));
        ListView list = lectures.findViewById(R.id.listQuestion);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("口耳目的写法", lecture(lectures, 0));
        View item = list.getAdapter().getView(0, null, list);
        // After the download the icon file is in the image cache, so the row shows a drawable.
        assertTrue(((NorbemexImageTextView) item.findViewById(R.id.imgItem)).getDrawable() != null);
        String icon = (String) ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("icon");
        // The cached icon is deleted and the same row view is bound again. This shows the adapter
        // reads the cache on each bind and clears the drawable when the file is missing, instead
        // of keeping the old one.
        new File(SQLiteDBUtil.getInstance(lectures).getImageCachePath(icon)).delete();
        list.getAdapter().getView(0, item, list);
        assertNull(((NorbemexImageTextView) item.findViewById(R.id.imgItem)).getDrawable());

        // Tapping the lecture starts the player with the lecture's uid, and a video URL ending in
        // that lecture's file name.
        tap(list, 0);
        PlayVideoLineActivity play = AppHost.next(PlayVideoLineActivity.class);
        assertEquals("L1013", play.getIntent().getStringExtra("lecture_uid"));
        assertTrue(play.getIntent().getStringExtra("video_url").endsWith("/files/video_L1013.mp4"));
    }
}
