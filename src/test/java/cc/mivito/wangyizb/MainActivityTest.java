/*
 * Exercises MainActivity after a sign-in: the radio buttons and their tab tags, the sliding drawer
 * and the screens its items open, nickname editing, logout, and the back key. Screens started by
 * taps are checked through the intent the shadow recorded, and are rebuilt from that intent when
 * their content matters. swipe sends a down, two moves and an up so that the drawer sees a drag.
 * Session and URLConstants.list are reset by AppTest before each test. The WangyiApplication flag
 * is static too, so the test that sets it restores it itself.
 */
package cc.mivito.wangyizb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.mivito.wangyizb.base.WangyiApplication;
import cc.mivito.wangyizb.base.WebViewActivity;
import cc.mivito.wangyizb.http.URLConstants;
import cc.mivito.wangyizb.model.Session;
import cc.mivito.wangyizb.slidingmenu.SlidingMenu;
import cc.mivito.wangyizb.user.AboutWyActivity;
import cc.mivito.wangyizb.user.BuyProductAndServiceActivity;
import cc.mivito.wangyizb.user.FeedBackActivity;
import cc.mivito.wangyizb.user.LoginActivity;
import cc.mivito.wangyizb.user.TipSettingActivity;
import cc.mivito.wangyizb.user.UpdateAppActivity;
import cc.mivito.wangyizb.user.UserSettings;
import cc.mivito.wangyizb.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class MainActivityTest extends AppTest {

    /**
     * All four buttons are checked for exclusivity after each switch, even though only the first
     * three are switched to.
     */
    private static int[] BUTTONS = { R.id.RadioButton0, R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3 };

    @Test
    public void theRadioButtonsSwitchTabsAndTheFirstRefreshesTheHeader() throws Exception {
        MainActivity main = startMain();
        // tags[i] is the tab that button order[i] must show: RadioButton1 shows Tab2, RadioButton2
        // shows Tab3, and RadioButton0 shows Tab1. The visit ends on the first tab, which is the
        // one that refreshes the header.
        String[] tags = { "Tab2", "Tab3", "Tab1" };
        int[] order = { 1, 2, 0 };
        // The session nickname changes before the switches, so the final check proves that
        // returning to Tab1 reread the user.
        Session.getUser().setNickname("新名字");
        for (int i = 0; i < order.length; i++) {
            ((RadioButton) main.findViewById(BUTTONS[order[i]])).setChecked(true);
            assertEquals(tags[i], main.mTabHost.getCurrentTabTag());
            for (int button : BUTTONS) {
                // After each switch, exactly the button just set is checked.
                assertEquals(button == BUTTONS[order[i]], ((RadioButton) main.findViewById(button)).isChecked());
            }
        }
        assertEquals("新名字", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theDrawerOpensBySwipeAndItsItemsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
        assertFalse(menu.isOpen());
        // A drag from x 10 to x 300 opens the drawer.
        swipe(menu, 10, 300);
        assertTrue(menu.isOpen());
        // Tapping the content on the right while the drawer is open closes it.
        main.findViewById(R.id.right_view).performClick();
        assertFalse(menu.isOpen());

        // items, screens and titles are parallel arrays: each item must start its screen, and that
        // screen's title is checked after building it.
        int[] items = { R.id.tvBuy, R.id.tvSet, R.id.tvAdvice, R.id.tvSoftversion, R.id.tvAbout };
        Class<?>[] screens = { BuyProductAndServiceActivity.class, TipSettingActivity.class, FeedBackActivity.class,
                UpdateAppActivity.class, AboutWyActivity.class };
        String[] titles = { "购买服务", "设置", "意见反馈", "软件更新", "关于" };
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertEquals(titles[i], screen.getTitle());
        }
        // This item opens WebViewActivity with a local asset page, not a screen of its own.
        main.findViewById(R.id.tvProblem).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("常见问题", web.getTitle());
        // The WebView is the first child of the content frame, so its last loaded URL shows which
        // page was asked for.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/comProblem.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void editingTheNicknameUpdatesTheHeaderAndTheServer() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.edit_userInfo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final UserSettings settings = Robolectric.buildActivity(UserSettings.class, intent).setup().get();
        ((EditText) settings.findViewById(R.id.et_nickname)).setText("王小二");
        settings.findViewById(R.id.btn_save).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        // receiveResult delivers the result code to main with no data intent, so the header must
        // update from the result code alone.
        assertEquals(MainActivity.EDIT_USERINFO_RESULT, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertEquals("王小二", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // Signing in again reloads the user from the server, so the new nickname must have been
        // saved there and not only in the session.
        signIn(MOBILE, PASSWORD);
        assertEquals("王小二", Session.getUser().getNickname());
    }

    @Test
    public void logoutAsksFirstThenClearsTheSessionAndOpensLogin() throws Exception {
        final MainActivity main = startMain();
        final SharePreferenceUtil sp = new SharePreferenceUtil(main);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the device list and the bound account both exist, so the logout
                // below has real state to clear.
                return URLConstants.list != null && sp.getBindCloud() != null;
            }
        });
        main.findViewById(R.id.tvLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the session, the list and the token in place.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(Session.getUser() != null && URLConstants.list != null && sp.getUserAccessToken() != null);

        main.findViewById(R.id.tvLogout).performClick();
        // Confirming clears the list, the session, the token and the bound account, starts the
        // login screen, and finishes main.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertNull(URLConstants.list);
        assertNull(Session.getUser());
        assertNull(sp.getUserAccessToken());
        assertNull(sp.getBindCloud());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheOpenDrawerElseExits() throws Exception {
        MainActivity main = startMain();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
        swipe(menu, 10, 300);
        assertTrue(main.slidingMenu.isOpen());
        // The first back only closes the open drawer. The second, with the drawer closed, finishes
        // the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isOpen());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // from the stroll, back only closes the screen, even with the drawer open
        WangyiApplication.fromStroll = true;
        // The finally block turns the static flag off again so later tests in the same JVM start
        // without it.
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            swipe(main.findViewById(R.id.id_menu), 10, 300);
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(main.isFinishing());
            // The drawer is still open after finishing, so with the flag set, back does not close
            // the drawer first.
            assertTrue(main.slidingMenu.isOpen());
        } finally {
            WangyiApplication.fromStroll = false;
        }
    }

    /**
     * Events are 20 ms apart: down at fromX, a move to fromX + 20, a move to toX, and an up at
     * toX. With 10 and 300, x runs 10, 30, 300, 300.
     */
    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            // the first move only passes the touch slop
            float x = i == 0 ? fromX : i == 1 ? fromX + 20 : toX;
            // y stays at 100 for every event, so the drag is purely horizontal.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, 100, 0));
        }
    }
}
