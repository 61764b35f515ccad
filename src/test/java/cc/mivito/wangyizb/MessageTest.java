/*
 * Drives the message tab of the launched main activity under Robolectric. The messages helper
 * opens the tab through the second radio button and returns its list view. The first test checks
 * each row's title, content, time and icon. The second test enters edit mode, toggles a row's
 * check box, deletes the chosen row and then leaves edit mode. It ends by opening the tab again,
 * so its last checks read the list as served anew, not the adapter that did the delete.
 */
package cc.mivito.wangyizb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cc.mivito.wangyizb.model.MessageBean;

import org.junit.Test;


public class MessageTest extends AppTest {

    static ListView messages(MainActivity main) throws Exception {
        return (ListView) openTab(main, R.id.RadioButton2, "Tab3", R.id.listView);
    }

    @Test
    public void tab3ListsTheMessagesTitledByType() throws Exception {
        ListView list = messages(startMain());
        // The television message comes first and the picture message second, so rows 0 and 1 are
        // checked by type.
        assertEquals(2, list.getCount());
        View tv = list.getChildAt(0);
        View picture = list.getChildAt(1);
        assertEquals("电视消息 客厅的摄像头已上线 2026-12-01 09:30", text(tv, R.id.message_title) + " "
                + text(tv, R.id.message_content) + " " + text(tv, R.id.message_time));
        assertEquals("图片消息 门口拍到了移动画面", text(picture, R.id.message_title) + " " + text(picture, R.id.message_content));
        // getCreatedFromResId gives the drawable resource the icon background was loaded from,
        // which shows that each message type gets its own icon.
        assertEquals(R.drawable.tv_msgicon,
                shadowOf(tv.findViewById(R.id.message_image).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.img_msgicon,
                shadowOf(picture.findViewById(R.id.message_image).getBackground()).getCreatedFromResId());
    }

    @Test
    public void editModeSelectsAndDeleteRemovesFromTheServer() throws Exception {
        MainActivity main = startMain();
        ListView list = messages(main);
        View fragment = (View) list.getParent();
        MessageBean first = (MessageBean) list.getAdapter().getItem(0);
        MessageBean second = (MessageBean) list.getAdapter().getItem(1);
        fragment.findViewById(R.id.btn_edit).performClick();
        // Runs the work posted to the main looper so the rows are redrawn with their check boxes
        // showing before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View box = list.getChildAt(0).findViewById(R.id.image_checked);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        assertTrue(first.isSeleted());
        box.performClick();
        assertFalse(first.isSeleted());
        // A third click selects the first row again, so the delete has exactly one chosen row to
        // remove.
        box.performClick();
        fragment.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second, list.getAdapter().getItem(0));

        // leaving edit mode clears every choice and hides the boxes
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, child 0 holds the second message; selecting it lets the edit toggle
        // below show that leaving edit mode clears the choice.
        list.getChildAt(0).findViewById(R.id.image_checked).performClick();
        assertTrue(second.isSeleted());
        fragment.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isSeleted());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.image_checked).getVisibility());

        // the server no longer has it
        list = messages(main);
        assertEquals(1, list.getCount());
        assertEquals("m2", ((MessageBean) list.getAdapter().getItem(0)).getId());
    }
}
