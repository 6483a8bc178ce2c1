/*
 * Robolectric tests of the photo preview's delete flow, where the title-bar button asks for
 * confirmation through a CommonDialog. On confirm, the photo leaves the pager, the title's
 * index/count updates, and a PhotoDeleteEvent carrying the position is posted on the default
 * EventBus. A Listener registered around each test collects those positions into deleted. photo()
 * makes real image files through MediaStore, and open() passes their paths to the activity.
 */
package com.garlara.showpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garlara.baselib.dialog.CommonDialog;
import com.garlara.showpicture.model.PhotoDeleteEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerPreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> deleted = new ArrayList<>();

    public class Listener {
        @Subscribe
        public void onDelete(PhotoDeleteEvent event) {
            deleted.add(event.position);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void register() {
        EventBus.getDefault().register(listener);
    }

    @After
    public void unregister() {
        // The default bus is a process-wide singleton, so a listener left registered would keep
        // receiving events from later tests.
        EventBus.getDefault().unregister(listener);
    }

    /** A photo in the gallery, as the album picker hands it over: its file path. */
    private String photo(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/test/");
        // The inserted row's DATA column is read back to get the file path behind it, and the PNG
        // is then written at that path.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // A solid green 60x80 PNG gives the pager a real bitmap to decode; mkdirs comes first
        // because the folder may not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /** Opens the preview as a caller does: the same photos to show and to delete from. */
    private PhotoPickerPreviewActivity open(int position, String... paths) {
        // EXTRA_CURRENT_POSITION is zero-based, and the delete-button flag is on because every
        // test here clicks it.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(paths));
        Intent intent = new Intent(app, PhotoPickerPreviewActivity.class)
                .putStringArrayListExtra(PhotoPickerPreviewActivity.EXTRA_PREVIEW_PHOTOS, photos)
                .putStringArrayListExtra(PhotoPickerPreviewActivity.EXTRA_SELECTED_PHOTOS, photos)
                .putExtra(PhotoPickerPreviewActivity.EXTRA_CURRENT_POSITION, position)
                .putExtra(PhotoPickerPreviewActivity.EXTRA_BOOLEAN_SHOW_DELETE_BUTTON, true);
        return Robolectric.buildActivity(PhotoPickerPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void deleteAsksThenRemovesThePhotoAndPostsItsPosition() throws Exception {
        PhotoPickerPreviewActivity activity = open(1, photo("a.png"), photo("b.png"), photo("c.png"));
        ViewPager pager = activity.findViewById(R.id.hvp_photo_picker_preview_content);
        TextView title = activity.findViewById(R.id.title_bar_title);
        // The title is one-based: position 1 of three paths reads 2/3.
        assertEquals("2/3", title.getText().toString());
        // Every page the pager has built must have decoded to a BitmapDrawable.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable);
        }

        activity.findViewById(R.id.title_bar_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.sure_delete_this_photo),
                ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        // Deleting at position 1 posts 1; afterwards index 1 holds c.png, so the title reads 2/2
        // and the adapter drops to two pages.
        assertEquals(List.of(1), deleted);
        assertEquals("2/2", title.getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void cancelKeepsThePhotoAndDeletingTheLastOneCloses() throws Exception {
        PhotoPickerPreviewActivity activity = open(0, photo("a.png"), photo("b.png"));
        activity.findViewById(R.id.title_bar_right).performClick();
        // Cancel only dismisses the dialog: the title stays 1/2 and no event is posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());
        assertTrue(deleted.isEmpty());

        // A fresh activity with a single photo; deleted is still empty, so after this delete it
        // holds just 0.
        activity = open(0, photo("c.png"));
        activity.findViewById(R.id.title_bar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(List.of(0), deleted);
        // Removing the only photo leaves nothing to show, so the activity finishes.
        assertTrue(activity.isFinishing());
    }
}
