/*
 * Drives the device tab and the device detail screen through the real activities, against the
 * server process that AppTest starts before each test. Most tests sign in with startMain, open
 * Tab1 through devices, tap part of a row, and build the activity that the tap started from its
 * recorded intent. openFirstDevice returns only after the TuneWheel timeline has drawn its
 * records. drawn renders the wheel onto a fresh canvas so its drawing calls can be counted, and
 * release sends a tap at a chosen x. The last test checks the wheel's record lookup with no server
 * and no screen.
 */
package cc.mivito.wangyizb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import cc.mivito.wangyizb.http.URLConstants;
import cc.mivito.wangyizb.ipcamera.CameraSettingActivity;
import cc.mivito.wangyizb.live.LiveShowDetailActivity;
import cc.mivito.wangyizb.view.TuneWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DeviceTest extends AppTest {

    /**
     * openTab returns once the grid is laid out with all its rows and holds at least one.
     */
    static GridView devices(MainActivity main) throws Exception {
        return (GridView) openTab(main, R.id.RadioButton0, "Tab1", R.id.gridView);
    }

    @Test
    public void tab1ListsTheDevicesAndKeepsTheList() throws Exception {
        MainActivity main = startMain();
        GridView grid = devices(main);
        assertEquals(2, grid.getCount());
        // A null convertView makes the adapter build a fresh row, so its fields can be read
        // without depending on what is on screen.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        // The four fields are joined with spaces, so one assertion checks the first device's name,
        // number, description and status.
        assertEquals("客厅 100001 客厅的摄像头 在线", text(first, R.id.textveiwname) + " " + text(first, R.id.textviewtaihao)
                + " " + text(first, R.id.textveiwzhiboName) + " " + text(first, R.id.textstatus));
        assertEquals("离线", text(second, R.id.textstatus));
        waitForPicture((ImageView) first.findViewById(R.id.imageviewcamera), 80);

        // back on the tab, the kept list is shown at once, without the server
        URLConstants.list.remove(1);
        ((RadioButton) main.findViewById(R.id.RadioButton1)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.RadioButton0)).setChecked(true);
        // One row instead of two proves the grid was filled from URLConstants.list, whose second
        // entry was just removed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((GridView) main.findViewById(R.id.gridView)).getCount());

        // logout drops it: the next sign-in fetches the list again
        main.findViewById(R.id.tvLogout).performClick();
        // Only confirming clears the kept list, so after this the grid must show both devices
        // again.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(2, devices(startMain()).getCount());
    }

    /**
     * Signs in, taps the first device's live area, and builds the detail screen from the intent
     * that the tap started.
     */
    static LiveShowDetailActivity openFirstDevice() throws Exception {
        MainActivity main = startMain();
        GridView grid = devices(main);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.zhibo_rl).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LiveShowDetailActivity detail = Robolectric.buildActivity(LiveShowDetailActivity.class, intent).setup().get();
        final TuneWheel wheel = (TuneWheel) detail.findViewById(R.id.tuneWheel);
        // the timeline draws the background, at least one record and the two events
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ShadowCanvas canvas = drawn(wheel);
                // Each poll draws onto a new canvas, so the counts describe only the latest
                // drawing and never accumulate across polls.
                return canvas.getRectPaintHistoryCount() >= 2 && canvas.getCirclePaintHistoryCount() == 2;
            }
        });
        return detail;
    }

    static ShadowCanvas drawn(TuneWheel wheel) {
        // A new bitmap per call gives the shadow canvas an empty history, so each count comes from
        // this one draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        wheel.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void aRowOpensTheDeviceWithItsRecordsTimeline() throws Exception {
        LiveShowDetailActivity detail = openFirstDevice();
        assertEquals("客厅", text(detail.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("100001", text(detail.getWindow().getDecorView(), R.id.tv_liveNo));
        assertEquals("客厅的摄像头", text(detail.getWindow().getDecorView(), R.id.tv_desc));
        TuneWheel wheel = (TuneWheel) detail.findViewById(R.id.tuneWheel);
        // The first record starts before it ends and ends before the second starts, so the records
        // arrive in time order without overlap.
        assertTrue(wheel.getVodST(0) < wheel.getVodET(0) && wheel.getVodET(0) < wheel.getVodST(1));
    }

    @Test
    public void releasingTheCursorPlaysTheRecordAndTheButtonsZoom() throws Exception {
        LiveShowDetailActivity detail = openFirstDevice();
        TuneWheel wheel = (TuneWheel) detail.findViewById(R.id.tuneWheel);
        long st = wheel.getVodST(0);
        long et = wheel.getVodET(0);
        // the day view around the first record, whose times run 28800 s ahead
        wheel.updateValue(st - 28800);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis((st - 28800) * 1000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // The day view spreads 86399 seconds over the wheel's width. On an 860 px wheel that is
        // about 0.00995 px per second, so 900 s is about 9 px.
        float pixelsPerSecond = wheel.getWidth() / 86399f;
        // Seconds from midnight times pixelsPerSecond: a record starting at 10:00, which is 36000
        // s, lies at about x 358 on an 860 px wheel.
        long x = (long) ((st - 28800 - day.getTimeInMillis() / 1000) * pixelsPerSecond);

        // Releasing 900 s after the record's start lands inside it. The player URI must then carry
        // the record's st and et, with a start strictly between them.
        release(wheel, x + 900 * pixelsPerSecond);
        Uri played = shadowOf(detail).getNextStartedActivity().getData();
        assertEquals(st + "," + et, played.getQueryParameter("st") + "," + played.getQueryParameter("et"));
        long start = Long.parseLong(played.getQueryParameter("start"));
        assertTrue(st < start && start < et);
        // The played URL must answer with content, so the URI points at a recording the server can
        // serve.
        assertTrue(new URL(played.toString()).openConnection().getContentLength() > 0);

        // Releasing 1800 s before the record lands where there is no record, and the played start
        // is expected to be the next record's start, st.
        release(wheel, x - 1800 * pixelsPerSecond);
        played = shadowOf(detail).getNextStartedActivity().getData();
        assertEquals(st + "," + st, played.getQueryParameter("st") + "," + played.getQueryParameter("start"));

        // One expected scale label per zoom level. The first label follows one zoom in, and each
        // later label follows one more zoom out. The last two entries are equal, so zooming out
        // once past the fourth level must keep the same label.
        String[] labels = { "\u5c0f\u65f6", "\u5929", "\u5468", "\u6708", "\u6708" };
        detail.findViewById(R.id.btn_zoom_in).performClick();
        for (int i = 0; i < labels.length; i++) {
            if (i > 0) {
                detail.findViewById(R.id.btn_zoom_out).performClick();
            }
            ShadowCanvas canvas = drawn(wheel);
            // Bars wrap each drawn text, so indexOf matches a whole label and not a label inside a
            // longer text.
            StringBuilder texts = new StringBuilder("|");
            for (int j = 0; j < canvas.getTextHistoryCount(); j++) {
                texts.append(canvas.getDrawnTextEvent(j).text).append('|');
            }
            assertTrue(texts.toString(), texts.indexOf("|" + labels[i] + "|") >= 0);
        }

        // a week that starts on Monday still holds the record
        Locale locale = Locale.getDefault();
        // Locale.GERMANY starts weeks on Monday, so the week range is computed from a different
        // first day. The finally block restores the default locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            detail.findViewById(R.id.btn_zoom_in).performClick();
            // At least two rectangles means a record is drawn besides the background.
            assertTrue(drawn(wheel).getRectPaintHistoryCount() >= 2);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A down and an up at the same x, 20 ms apart with no move between, so the wheel sees a tap
     * and not a drag. y is fixed at 50.
     */
    static void release(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 50, 0));
    }

    @Test
    public void theSettingsIconShowsTheDevice() throws Exception {
        MainActivity main = startMain();
        GridView grid = devices(main);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagemyset).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
        String shown = text(settings.getWindow().getDecorView(), R.id.tv_device);
        // Each value must follow a full-width colon and end a line, so a field only matches as a
        // whole value and not as part of another field.
        for (String value : new String[] { "客厅", "100001", "d1", "s1", "ipc", "在线", "2026-01-05", MOBILE }) {
            assertTrue(shown, shown.contains("：" + value + "\n"));
        }
    }

    @Test
    public void theWheelFindsTheNextRecordAndItsTimes() {
        // Built with no layout and no server, so only the record-list logic runs.
        TuneWheel wheel = new TuneWheel(org.robolectric.RuntimeEnvironment.getApplication(), null);
        wheel.setPlayList("{\"results\":[[100,200],[300,400]]}");
        // nextVodIndex gives the first record that starts strictly after the time: 99 gives 0
        // (start 100), 100 gives 1 (start 300), and 300 gives -1 because no record starts after
        // 300.
        assertEquals(0, wheel.nextVodIndex(99));
        assertEquals(1, wheel.nextVodIndex(100));
        assertEquals(-1, wheel.nextVodIndex(300));
        assertEquals(300, wheel.getVodST(1));
        assertEquals(400, wheel.getVodET(1));
        // An index past the end gives 0 and does not throw.
        assertEquals(0, wheel.getVodST(2));
    }
}
