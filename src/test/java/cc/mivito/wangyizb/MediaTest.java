/*
 * Covers the recordings tab: the listing with sizes and pictures, downloads into external storage,
 * the play choices, pausing and resuming, and deletion in edit mode. Tests open Tab2 through
 * media, tap buttons in rows from grid.getChildAt, then poll a VideoBean's state or its
 * DownFileDao record while the download runs in the background. Storage availability is set
 * through ShadowEnvironment before each download tap. assertSameAsServer compares the local file
 * byte for byte with the server's copy. In these tests state 1 marks a finished download and state
 * 3 a stopped one.
 */
package cc.mivito.wangyizb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cc.mivito.wangyizb.adapter.LocalVideoAdapter;
import cc.mivito.wangyizb.download.DownFileDao;
import cc.mivito.wangyizb.model.VideoBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class MediaTest extends AppTest {

    /**
     * Tab2's grid shares the gridView id with Tab1's, so openTab looks it up inside the fragment
     * tagged Tab2.
     */
    static GridView media(MainActivity main) throws Exception {
        return (GridView) openTab(main, R.id.RadioButton1, "Tab2", R.id.gridView);
    }

    /** Taps the row's download button and waits until the recording is downloaded. */
    static VideoBean download(GridView grid, int position) throws Exception {
        // The bean is taken before the tap because the download updates this same object, which
        // lets its state be polled.
        final VideoBean video = (VideoBean) grid.getAdapter().getItem(position);
        grid.getChildAt(position).findViewById(R.id.video_download).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return video.getState() == 1;
            }
        });
        // A last idle runs the row updates posted after the state changed.
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    static void assertSameAsServer(VideoBean video) throws Exception {
        // getPath is the recording's URL on the server. Its whole body must equal the local file.
        byte[] expected = new URL(video.getPath()).openStream().readAllBytes();
        assertArrayEquals(expected, Files.readAllBytes(new File(video.getFileLocalPath()).toPath()));
    }

    @Test
    public void tab2ListsTheRecordingsWithPicturesAndStates() throws Exception {
        GridView grid = media(startMain());
        assertEquals(2, grid.getCount());
        // Sizes are whole KB from integer division, and 0KB shows before any download. The 585KB
        // recording is the first row.
        assertEquals("0KB/585KB", text(grid.getChildAt(0), R.id.received_progress_number));
        assertEquals("0KB/292KB", text(grid.getChildAt(1), R.id.received_progress_number));
        waitForPicture((ImageView) grid.getChildAt(0).findViewById(R.id.videoQueue), 80);
    }

    @Test
    public void downloadNeedsStorageThenFetchesTheWholeFile() throws Exception {
        GridView grid = media(startMain());
        // With storage removed, the tap stops at the toast before any download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grid.getChildAt(0).findViewById(R.id.video_download).performClick();
        assertEquals("没找到存储卡", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // two downloads at once each finish their own recording
        final VideoBean second = (VideoBean) grid.getAdapter().getItem(1);
        grid.getChildAt(1).findViewById(R.id.video_download).performClick();
        VideoBean video = download(grid, 0);
        assertSameAsServer(video);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return second.getState() == 1;
            }
        });
        assertSameAsServer(second);
        // Downloads are written under the app's external files directory.
        assertTrue(video.getFileLocalPath().startsWith(grid.getContext().getExternalFilesDir(null).getPath()));
        // The DAO keeps the finished record under fs_id "v1" with state 1.
        assertEquals(1, DownFileDao.getInstance(grid.getContext()).getDownFile("v1").getState());
    }

    @Test
    public void aDownloadThatFailsCanBeTappedAgain() throws Exception {
        GridView grid = media(startMain());
        final VideoBean video = (VideoBean) grid.getAdapter().getItem(0);
        // With the server stopped the download cannot connect, and the bean is expected to reach
        // state 3.
        stopServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.getChildAt(0).findViewById(R.id.video_download).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return video.getState() == 3;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // After the failure the download button is visible again, so the row can be tapped once
        // more.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.video_download).getVisibility());
    }

    @Test
    public void playOpensTheFileTheDownloadOrTheOnlineRecording() throws Exception {
        MainActivity main = startMain();
        GridView grid = media(main);
        VideoBean video = (VideoBean) grid.getAdapter().getItem(0);
        View fragment = (View) grid.getParent();
        // The first edit click enters edit mode, where play opens no dialog. The second click
        // leaves it.
        fragment.findViewById(R.id.btn_edit).performClick();
        grid.getChildAt(0).findViewById(R.id.video_play).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        fragment.findViewById(R.id.btn_edit).performClick();

        grid.getChildAt(0).findViewById(R.id.video_play).performClick();
        // Before any download, play asks in a dialog, and ok streams the recording by its URL as
        // video/mp4.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent online = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + video.getPath() + " video/mp4",
                online.getAction() + " " + online.getData() + " " + online.getType());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.getChildAt(0).findViewById(R.id.video_download).performClick();
        grid.getChildAt(0).findViewById(R.id.video_play).performClick();
        // While the download runs, play only shows a custom toast whose text sits in toast_text.
        assertEquals("正在下载请稍候！", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

        download(grid, 0);
        assertEquals(100, ((ProgressBar) grid.getChildAt(0).findViewById(R.id.received_progress)).getProgress());
        grid.getChildAt(0).findViewById(R.id.video_play).performClick();
        Intent local = shadowOf(main).getNextStartedActivity();
        // Once downloaded, play opens the local file instead of the URL.
        assertEquals(video.getFileLocalPath() + " video/mp4", local.getData() + " " + local.getType());
    }

    @Test
    public void aPausedDownloadKeepsItsPartAndGoesOnFromThere() throws Exception {
        MainActivity main = startMain();
        GridView grid = media(main);
        final VideoBean video = (VideoBean) grid.getAdapter().getItem(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.getChildAt(0).findViewById(R.id.video_download).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Pausing waits for the first bytes so that a partial file and record exist.
                return video.getDownLength() > 0;
            }
        });
        ((LocalVideoAdapter) grid.getAdapter()).pauseFileDown(video);
        assertEquals(3, video.getState());
        // The first sleep lets the stopped download save its last length. After the second sleep
        // the saved length must be unchanged, which shows the transfer really stopped.
        Thread.sleep(200);
        VideoBean part = DownFileDao.getInstance(main).getDownFile("v1");
        assertTrue(part.getDownLength() < part.getTotalLength());
        Thread.sleep(200);
        assertEquals(part.getDownLength(), DownFileDao.getInstance(main).getDownFile("v1").getDownLength());

        // reopened, the tab shows the paused part from the record
        grid = media(main);
        assertEquals(3, ((VideoBean) grid.getAdapter().getItem(0)).getState());
        // The label takes the part's bytes divided by 1024: 300000 bytes show as 292KB/585KB.
        assertEquals(part.getDownLength() / 1024 + "KB/585KB", text(grid.getChildAt(0), R.id.received_progress_number));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.received_progressBar).getVisibility());

        // a byte of the part changed here stays: the download goes on after the part
        RandomAccessFile file = new RandomAccessFile(part.getFileLocalPath(), "rw");
        int first = file.read();
        file.seek(0);
        file.write(first ^ 0xff);
        file.close();
        VideoBean whole = download(grid, 0);
        // The original byte is put back before the comparison, so a full match with the server
        // proves the resume appended after the part.
        file = new RandomAccessFile(part.getFileLocalPath(), "rw");
        assertEquals(first ^ 0xff, file.read());
        file.seek(0);
        file.write(first);
        file.close();
        assertSameAsServer(whole);
    }

    @Test
    public void editModeSelectsAndDeleteRemovesEverywhere() throws Exception {
        MainActivity main = startMain();
        GridView grid = media(main);
        View fragment = (View) grid.getParent();
        VideoBean first = (VideoBean) grid.getAdapter().getItem(0);
        VideoBean second = (VideoBean) grid.getAdapter().getItem(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.getChildAt(0).findViewById(R.id.video_download).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits only until the DAO has a v1 record, not until the download ends, so the
                // delete below meets a running download.
                return DownFileDao.getInstance(RuntimeEnvironment.getApplication()).getDownFile("v1") != null;
            }
        });
        String path = first.getFileLocalPath();

        fragment.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode each row shows its selection box.
        View box = grid.getChildAt(0).findViewById(R.id.video_cb_select_tag);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Three clicks select, deselect and select again, leaving the first recording chosen for
        // deletion.
        box.performClick();
        assertTrue(first.isSeleted());
        box.performClick();
        assertFalse(first.isSeleted());
        box.performClick();
        fragment.findViewById(R.id.btn_delete).performClick();
        // The adapter drops the row at once. The sleep gives the DAO record and the local file
        // time to be removed.
        assertEquals(1, grid.getAdapter().getCount());
        Thread.sleep(300);
        assertNull(DownFileDao.getInstance(main).getDownFile("v1"));
        assertFalse(new File(path).exists());

        // leaving edit mode clears every choice
        shadowOf(Looper.getMainLooper()).idle();
        // the row that showed the download now shows the second recording, which can be downloaded
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.video_download).getVisibility());
        // After the deletion, row 0 holds the second recording.
        grid.getChildAt(0).findViewById(R.id.video_cb_select_tag).performClick();
        assertTrue(second.isSeleted());
        fragment.findViewById(R.id.btn_edit).performClick();
        assertFalse(second.isSeleted());
        shadowOf(Looper.getMainLooper()).idle();
        // Out of edit mode the selection boxes are hidden with GONE.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.video_cb_select_tag).getVisibility());

        // the server no longer has it
        assertEquals("v2", ((VideoBean) media(main).getAdapter().getItem(0)).getFs_id());
        // Each media call switches to the tab again and waits for a full grid, and the server now
        // lists one recording.
        assertEquals(1, media(main).getCount());
    }
}
