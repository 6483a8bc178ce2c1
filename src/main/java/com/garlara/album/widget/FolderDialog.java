/*
 * Builds a dialog with no title bar around a vertical list of folders, tinted with the widget's
 * check box colours. When the adapter rebinds a folder that is now checked, the dialog closes and
 * reports that folder's position.
 */
package com.garlara.album.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlara.album.AlbumFolder;
import com.garlara.album.R;
import com.garlara.album.adapter.FolderAdapter;
import com.garlara.album.api.widget.Widget;

import java.util.List;

/**
 * Lists the album's folders; tapping one that is not checked closes the dialog and reports it.
 */
public class FolderDialog extends Dialog {

    public interface OnFolderSelectedListener {
        void onFolderSelected(int position);
    }

    public FolderDialog(Activity activity, Widget widget, List<AlbumFolder> folders,
                        final OnFolderSelectedListener listener) {
        super(activity);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_dialog_folder);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new FolderAdapter(folders, widget.getButtonTint()) {
            @Override
            public void updateItem(AlbumFolder folder, int position) {
                super.updateItem(folder, position);
                // A tap rebinds the folder it unchecks, then the one it checks.
                if (folder.isChecked()) {
                    // Dismisses before calling back, so a listener that opens another dialog or
                    // reloads the grid does so with this dialog already closed.
                    dismiss();
                    listener.onFolderSelected(position);
                }
            }
        });
    }
}
