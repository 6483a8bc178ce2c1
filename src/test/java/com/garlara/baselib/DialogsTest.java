/*
 * Exercises baselib's dialogs and popups inside a FragmentActivity set up by each test instance.
 * recorder appends "sure" or "cancel" to calls, so a test can assert the whole order of button and
 * back-key callbacks across several dialogs. back sends a back key-down and then idles the main
 * looper, so dismissals and listener calls posted by the key handling have run before the next
 * assertion. The popup test works through the PopupHelper and DropDownPopupHelper singletons and
 * reads the shown popup from Robolectric's shadow of the application.
 */
package com.garlara.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garlara.baselib.dialog.CancelDialogListener;
import com.garlara.baselib.dialog.CommonDialog;
import com.garlara.baselib.dialog.DropDownPopupHelper;
import com.garlara.baselib.dialog.PermissionTipDialog;
import com.garlara.baselib.dialog.PopupHelper;
import com.garlara.baselib.dialog.TitleDialog;
import com.garlara.baselib.editor.model.EditorText;
import com.garlara.baselib.editor.widget.BottomContentDialog;
import com.garlara.baselib.editor.widget.ColorGroup;
import com.garlara.baselib.editor.widget.ProgressDialog;
import com.garlara.baselib.editor.widget.TextEditDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and an empty calls
     * list.
     */
    private final ActivityController<FragmentActivity> controller =
            Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity activity = controller.get();
    private final List<String> calls = new ArrayList<>();

    private final CancelDialogListener recorder = new CancelDialogListener() {
        @Override
        public void onConfirm() {
            calls.add("sure");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling the main looper runs the work the key event posted, so the dialog's state is
        // settled when back returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void commonAndTitleDialogsReportTheirButtons() {
        CommonDialog common = new CommonDialog(activity);
        common.setupContent("Delete it?", "No", "Yes");
        common.setDialogListener(recorder);
        common.show();
        assertEquals("Delete it?", text(common, R.id.tv_desc));
        // The dialog's window has the dim-behind flag set.
        assertTrue((common.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        common.findViewById(R.id.tv_sure).performClick();
        common.findViewById(R.id.tv_cancel).performClick();
        back(common);
        // Sure, then cancel, then back, which is reported as a cancel too.
        assertEquals(List.of("sure", "cancel", "cancel"), calls);

        // A plain listener gets one button, and back confirms.
        CommonDialog single = new CommonDialog(activity);
        // The listener here is a one-method lambda; with it only the sure button shows, and back
        // reports through that one method.
        single.showMessageWithSure("Saved", "OK");
        single.setDialogListener(() -> calls.add("ok"));
        single.show();
        assertEquals(View.GONE, single.findViewById(R.id.tv_cancel).getVisibility());
        back(single);
        // Index 3 because the first dialog already left three entries.
        assertEquals("ok", calls.get(3));

        TitleDialog titled = new TitleDialog(activity);
        titled.showTitleMessage("Update", "A new version is out");
        titled.setDialogListener(recorder);
        titled.show();
        assertEquals("Update", text(titled, R.id.tv_title));
        // The sure label comes from the string resource, since showTitleMessage was given only a
        // title and a message.
        assertEquals(activity.getString(R.string.sure), text(titled, R.id.tv_sure));
        titled.findViewById(R.id.tv_cancel).performClick();
        titled.findViewById(R.id.tv_sure).performClick();
        assertEquals(List.of("sure", "cancel", "cancel", "ok", "cancel", "sure"), calls);
    }

    @Test
    public void tipProgressAndBottomDialogsOpenWithTheirLayouts() {
        PermissionTipDialog tip = new PermissionTipDialog(activity);
        tip.setTipContent("Storage", "To save pictures");
        tip.show();
        assertEquals("To save pictures", text(tip, R.id.tv_content));
        // The permission tip is placed at the top of the window and closes on back.
        assertEquals(Gravity.TOP, tip.getWindow().getAttributes().gravity);
        back(tip);
        assertFalse(tip.isShowing());

        TextView panel = new TextView(activity);
        BottomContentDialog bottom = new BottomContentDialog(activity, panel);
        bottom.show();
        // The panel passed in is added inside the dialog's root_view.
        assertSame(bottom.findViewById(R.id.root_view), panel.getParent());
        assertEquals(Gravity.BOTTOM, bottom.getWindow().getAttributes().gravity);
        // The constructor without content still builds a dialog that shows.
        BottomContentDialog empty = new BottomContentDialog(activity);
        empty.show();
        assertTrue(empty.isShowing());

        // The progress dialog ignores back and closes with the screen it is bound to.
        ProgressDialog progress = new ProgressDialog(activity, "Saving").bindLifecycle(activity);
        progress.show();
        assertEquals("Saving", text(progress, R.id.text));
        back(progress);
        assertTrue(progress.isShowing());
        // Destroying the bound activity closes the dialog, which back alone did not.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void textEditDialogReportsTextOnlyOnDone() {
        List<EditorText> edited = new ArrayList<>();
        // Any call must come with state true; a false state fails the test inside the listener.
        TextEditDialog dialog = new TextEditDialog(activity, (text, state) -> {
            assertTrue(state);
            edited.add(text);
        });
        dialog.show();
        ((ColorGroup) dialog.findViewById(R.id.cg_colors)).getChildAt(3).performClick();
        ((EditText) dialog.findViewById(R.id.et_text)).setText("hello");
        dialog.findViewById(R.id.tv_done).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, edited.size());
        assertEquals("hello", edited.get(0).getText());
        // Text and chosen colour arrive together in one EditorText.
        assertEquals(0xFFFFCC00, edited.get(0).getColor());

        // Done with no text, and cancel, report nothing.
        dialog.show();
        dialog.findViewById(R.id.tv_done).performClick();
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_text)).setText("bye");
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Neither the empty done nor the cancel added a second entry, though cancel was clicked
        // with text typed.
        assertEquals(1, edited.size());
    }

    @Test
    public void popupHelpersShowOnePopupAtATime() {
        View anchor = activity.getWindow().getDecorView();
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        // The shadow's latest popup window is the one this call opened.
        PopupHelper.getInstance().showPopup(first, anchor);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.style.CrowdPopupWindowAnim, popup.getAnimationStyle());
        // Showing a second popup closes the first, so one shows at a time.
        PopupHelper.getInstance().showPopup(second, anchor);
        assertFalse(popup.isShowing());
        PopupHelper.getInstance().dismissPopup();
        // dismissPopup closes the popup currently held, the one opened second.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The drop-down popup shows the given view as its content with its own animation style.
        DropDownPopupHelper.getInstance().showDropDownPopup(activity, first, anchor, 10, 5);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.style.PopupWindowAnim, popup.getAnimationStyle());
        assertSame(first, popup.getContentView());
        DropDownPopupHelper.getInstance().dismissPopup();
        assertFalse(popup.isShowing());
    }
}
