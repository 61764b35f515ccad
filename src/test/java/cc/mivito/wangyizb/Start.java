package cc.mivito.wangyizb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: brings up the server stand-in and, with Robolectric as the phone, launches the
 * manifest's launcher activity and prints what its screen shows. Run by the README's start
 * command only (surefire leaves it out of the tests).
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = launchApp();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree, even if its children are
     * visible.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit texts are TextViews too. An empty one prints its hint in brackets.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
