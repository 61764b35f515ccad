package cc.mivito.wangyizb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.mivito.wangyizb.http.URLConstants;
import cc.mivito.wangyizb.model.Session;
import cc.mivito.wangyizb.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Runs the server stand-in (stubs/server.py) on a free port for each test, and starts the app as
 * a user does: the launcher from the manifest, then sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "123456";
    private Process server;

    @Before
    public void startServer() throws IOException {
        // Port 0 leaves the choice to the server. Its stderr goes to the test output so its errors
        // show.
        server = new ProcessBuilder("python3", "stubs/server.py", "0").redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        // Blocks until the server prints its first line. The second space-separated word is the
        // port, so "A 45678" gives port 45678.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        URLConstants.SERVER_URL = "http://127.0.0.1:" + line.split(" ")[1];
        // Static state outlives a test in the same JVM, so the kept list and the session user are
        // cleared first.
        URLConstants.list = null;
        Session.setUser(null);
    }

    @After
    public void stopServer() {
        // MediaTest also calls this in mid-test to make downloads fail.
        server.destroy();
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 polls 20 ms apart, about 10 s, before "timed out". The sleep gives the
        // server's threads time, and idle runs what they posted.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens a tab by its radio button, coming from Tab1; gives its list once it shows all its rows. */
    public static AbsListView openTab(MainActivity main, int button, String tag, int listId) throws Exception {
        ((RadioButton) main.findViewById(R.id.RadioButton0)).setChecked(true);
        ((RadioButton) main.findViewById(button)).setChecked(true);
        // Runs the tab change so the fragment's view exists for the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        final AbsListView list = (AbsListView) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(listId);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Equal counts mean every row is laid out, so getChildAt works for each position.
                // A count above zero skips the empty list shown before the answer.
                return list.getChildCount() == list.getCount() && list.getCount() > 0;
            }
        });
        return list;
    }

    /** Waits until the image view shows a loaded picture of the given width. */
    public static void waitForPicture(final ImageView view, final int width) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The instanceof test also rules out a null drawable. The width tells the loaded
                // picture from a default of another size.
                return view.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
            }
        });
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the activity the manifest marks as launcher, as the phone's home screen does. */
    public static Activity launchApp() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Fills in the login screen and waits for the server's answer: the screen finishes or a toast. */
    public static LoginActivity signIn(String mobile, String password) throws Exception {
        final LoginActivity login = (LoginActivity) launchApp();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Finishing means signed in, and a toast means refused. Either ends the wait, so
                // callers check which one happened.
                return login.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return login;
    }

    /** Signs in with the data file's user and opens the main screen that the login starts. */
    public static MainActivity startMain() throws Exception {
        // This is null when sign-in failed, so it suits only the data file's user.
        Intent next = shadowOf(signIn(MOBILE, PASSWORD)).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
