/*
 * Exercises NorbemexFileUtil's CSV readers, stream saving and folder creation under Robolectric,
 * with the external storage state set through ShadowEnvironment. CSV input is written in GBK to
 * temporary files and read back by column name. The tests pin down how short rows, a failing row,
 * an interrupted save, an existing folder, unmounted storage and a null path are handled.
 */
package com.norbemex.haiyan.edu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norbemex.haiyan.edu.info.BookStoreListInfo;
import com.norbemex.haiyan.edu.info.DnBookResultInfo3;
import com.norbemex.haiyan.edu.info.GeneralCsvInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NorbemexFileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes the text in GBK so the readers are tested on that charset, and returns the path they
     * take.
     */
    private String gbkFile(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(Charset.forName("GBK")));
        return file.getPath();
    }

    @Test
    public void readersTakeGbkColumnsByNameAndShortRowsGiveEmptyValues() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The header row only names the columns, so three lines give two entries.
        ArrayList<GeneralCsvInfo> general = NorbemexFileUtil.readGeneralCsv(gbkFile("key,value\n缓存时长,30\n时长单位,分钟\n"));
        assertEquals(2, general.size());
        assertEquals("缓存时长", general.get(0).getKey());
        assertEquals("分钟", general.get(1).getValue());

        ArrayList<DnBookResultInfo3> lectures = NorbemexFileUtil.readDnBookResultInfo3(gbkFile(
                "lesson_no,suit_no,lecture_name,lecture_image,video_url,lecture_uid\n"
                        + "1,1,第一讲,http://h/1.png,http://h/1.mp4,L1\n"
                        + "1,2,第二讲\n"));
        assertEquals(2, lectures.size());
        assertEquals("第一讲", lectures.get(0).getLectureName());
        assertEquals("L1", lectures.get(0).getLectureUid());
        assertEquals("第二讲", lectures.get(1).getLectureName());
        // The second lecture row stops after lecture_name, so its missing columns read as empty
        // strings.
        assertEquals("", lectures.get(1).getVideoUrl());
    }

    @Test
    public void aRowThatFailsToParseEndsTheListButKeepsEarlierRows() throws Exception {
        // Every test that expects data sets the storage to mounted first; the last test shows why.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String header = "icon,book_name,book_desc,book_prices,book_uid,is_hot,discount_yp,discount_price,cmd,action,action_parameter\n";
        ArrayList<BookStoreListInfo> books = NorbemexFileUtil.readBookStoreListInfo(gbkFile(header
                + "http://h/b.png,语文,好书,12.5,B1,1,10,1.0,ui_show,hyan_emall_book_detail,book_uid=B1\n"
                + "http://h/c.png,数学,好书\n"
                + "http://h/d.png,英语,好书,9,B3,0,0,0,ui_show,hyan_emall_book_detail,book_uid=B3\n"));
        // The second row stops after book_desc. Unlike the lecture reader, the book reader ends
        // the list there, so the well-formed third row is dropped and only the first row remains.
        assertEquals(1, books.size());
        assertEquals(12.5, books.get(0).getBookPrices(), 0.001);
    }

    @Test
    public void aFailedSaveLeavesNoFileSoTheNextSaveWritesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Hands out ten bytes of 1 and then throws, standing for a download cut off partway.
        InputStream broken = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 10) {
                    return 1;
                }
                throw new IOException("connection reset");
            }
        };
        assertFalse(NorbemexFileUtil.saveInputStreamToFile("http://h/p.png", broken));
        // The follow-up save for the same URL succeeds, and the file at the name derived from that
        // URL holds all three new bytes.
        assertTrue(NorbemexFileUtil.saveInputStreamToFile("http://h/p.png", new ByteArrayInputStream(new byte[]{7, 8, 9})));
        File saved = new File(Environment.getExternalStorageDirectory() + "/norbemex/http:hppng.jpg");
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFolderMadeAgainWithDeleteLosesItsOldFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = folder.newFolder();
        new File(dir, "old.jpg").createNewFile();
        // Passing true for an existing folder that holds a file keeps the folder but leaves it
        // empty.
        NorbemexFileUtil.createDir(dir.getPath(), true);
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void unmountedStorageOrNoPathGivesAnEmptyList() throws Exception {
        // The file is written before storage is unmounted, so only the storage state makes the
        // first read empty.
        String path = gbkFile("key,value\na,b\n");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(NorbemexFileUtil.readTemplateAttrCsv(path).isEmpty());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(NorbemexFileUtil.readTemplateAttrCsv(null).isEmpty());
    }
}
