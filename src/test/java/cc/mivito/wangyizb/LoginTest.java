/*
 * Checks the sign-in path from the launcher: the login screen's fields, the drawer header after a
 * successful sign-in, a rejected password, and the bound cloud account that the main screen saves
 * in preferences. The tests use the users that the server process started by AppTest knows.
 */
package cc.mivito.wangyizb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mivito.wangyizb.user.LoginActivity;
import cc.mivito.wangyizb.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTest {

    @Test
    public void theStartShowsTheLoginScreen() throws Exception {
        // launchApp resolves the manifest's launcher activity, so this cast also checks that the
        // login screen is the launcher.
        LoginActivity login = (LoginActivity) launchApp();
        assertEquals("手机号", ((TextView) login.findViewById(R.id.et_mobile)).getHint());
        assertEquals("密码", ((TextView) login.findViewById(R.id.et_password)).getHint());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void signInShowsTheUserAndHisPictureInTheDrawerHeader() throws Exception {
        MainActivity main = startMain();
        assertEquals("小王", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // the server's 40 px picture, not the 48 px default head
        waitForPicture((ImageView) main.findViewById(R.id.usericonimage), 40);

        // a user with no picture gets the default head
        Intent next = shadowOf(signIn("13900000000", "654321")).getNextStartedActivity();
        // A second user, who has no picture, signs in, and the main screen is rebuilt from the
        // intent that login started.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("小李", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        ImageView head = (ImageView) main.findViewById(R.id.usericonimage);
        // getCreatedFromResId names the resource the drawable came from, which shows the default
        // head was used and not a downloaded image.
        assertEquals(R.drawable.head_user, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = signIn(MOBILE, "wrong");
        // signIn returns on a toast or on finishing. Here it must be the toast carrying the
        // server's message, and no next activity may have started.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theMainScreenStoresTheBoundCloudAccountOnce() throws Exception {
        startMain();
        final SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The account is saved asynchronously after the main screen opens, so the
                // preference is polled until it holds the server's value.
                return "xiaowang@cloud".equals(sp.getBindCloud());
            }
        });
        // with one stored, the next main screen does not ask: the stored value stays
        sp.setBindCloud("stored@cloud");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView devices = (GridView) main.findViewById(R.id.gridView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The device grid is filled from a server answer, so this wait lets the screen's
                // requests complete.
                return devices.getCount() == 2;
            }
        });
        // The sleep and idle give any late answer time to land, so the unchanged value is not just
        // a result of checking too early.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("stored@cloud", sp.getBindCloud());
    }
}
