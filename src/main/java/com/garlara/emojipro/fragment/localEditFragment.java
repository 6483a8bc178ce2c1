/*
 * Turns three tap targets on the local-edit layout into album picks, each of which opens a
 * different editor: one GIF for the GIF preview editor, up to 100 non-GIF pictures for the GIF
 * generator, or one non-GIF picture for the picture editor. createView inflates the layout,
 * initView finds the three targets, loadData wires their clicks, and onClick routes each tap to
 * its pick method. The open pickers are held in two fields, so a new pick or destroying the view
 * can cancel the one still open. Each picker's result callback passes the picked paths straight to
 * ActivityLauncher.
 */
package com.garlara.emojipro.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garlara.album.AlbumFile;
import com.garlara.album.AlbumFilter;
import com.garlara.album.AlbumPicker;
import com.garlara.album.AlbumResultCallback;
import com.garlara.album.choice.MultipleChoice;
import com.garlara.album.choice.SingleChoice;
import com.garlara.baselib.activity.BaseFragment;
import com.garlara.baselib.util.LogUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.launcher.ActivityLauncher;

import java.io.File;
import java.util.ArrayList;

/**
 * @description: 本地编辑
 */
public class localEditFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private ConstraintLayout openPhotoLayout;
    private ConstraintLayout gencGifLayout;
    private ConstraintLayout editGifLayout;
    /**
     * pickGifToEdit and pickPhotoToOpen both use photoPicker, so starting either one cancels
     * whichever single-choice picker is still open.
     */
    private SingleChoice photoPicker;
    /**
     * Holds the open multi-choice picker. Only pickPicturesForGif sets it, and cancelGifPicker
     * nulls it after cancelling, so a second cancel does nothing.
     */
    private MultipleChoice gifPicker;
    private String selectedGifPath;
    /**
     * Reused across picks: the result callback fills it, then clears it right after handing it to
     * the GIF generator.
     */
    private ArrayList<String> selectedPicturePaths = new ArrayList<>();
    private String selectedPhotoPath;


    /**
     * Depends on initView having run first, because the three layout fields are null until then.
     */
    @Override
    public void loadData() {
        openPhotoLayout.setOnClickListener(this);
        gencGifLayout.setOnClickListener(this);
        editGifLayout.setOnClickListener(this);
    }


    @Override
    protected void initView(View view) {
        openPhotoLayout = view.findViewById(R.id.cl_open_photo);
        gencGifLayout = view.findViewById(R.id.cl_genc_gif);
        editGifLayout = view.findViewById(R.id.cl_edit_gif);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the inflated view is returned without being added to
        // viewGroup.
        rootView = inflater.inflate(R.layout.fragment_local_edit, viewGroup, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and a click from any other view falls into default and does
        // nothing.
        switch (v.getId()) {
            case R.id.cl_open_photo:
                pickPhotoToOpen();
                break;
            case R.id.cl_genc_gif:
                pickPicturesForGif();
                break;
            case R.id.cl_edit_gif:
                pickGifToEdit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any picker still open when the view is torn down; each cancel helper does nothing
        // if its field is already null.
        cancelPhotoPicker();
        cancelGifPicker();
    }

    private void cancelGifPicker() {
        if (gifPicker != null)
        {
            gifPicker.cancel();
            gifPicker = null;
        }
    }

    private void cancelPhotoPicker() {
        if (photoPicker != null)
        {
            photoPicker.cancel();
            photoPicker = null;
        }
    }

    private void hideLoading() {
        // getActivity returns null once the fragment is detached, so the cast and dialog call are
        // skipped in that case.
        if (getActivity() != null)
        {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Single-choice picker, three columns, no camera, GIF files only (filter returns true for the
     * files it leaves out). The chosen path is passed to the GIF preview editor.
     */
    private void pickGifToEdit() {
        cancelPhotoPicker();
        (photoPicker = AlbumPicker.with(this)
                .singleChoice())
                .columnCount(3)
                .camera(false)
                .filter(new AlbumFilter<AlbumFile>()
                {
                    @Override
                    public boolean filter(AlbumFile media)
                    {
                        String path = media.getPath();
                        // This is a case-insensitive substring test on the whole path, so a file
                        // inside a folder whose name contains "gif" is kept too.
                        if (path.toLowerCase().contains("gif"))
                        {
                            return false;
                        }

                        return true;

                    }
                }).onResult(new AlbumResultCallback<ArrayList<AlbumFile>>() {

                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // A single-choice result holds the chosen file at index 0, and its path is
                        // also kept in selectedGifPath.
                        selectedGifPath = result.get(0).getPath();
                        ActivityLauncher.startGifPrevEdit(getActivity(),
                                selectedGifPath);
                    }
                })
                .start();
    }


    /**
     * Allows up to 100 files that are not GIFs. Every selected path goes to the GIF generator in
     * the order the picker returns them.
     */
    private void pickPicturesForGif() {
        // Only a previous multi-choice picker is cancelled here; an open photoPicker is left as it
        // is.
        cancelGifPicker();
        (gifPicker = AlbumPicker.with(this)
                .multipleChoice())
                .columnCount(3)
                .selectCount(100)
                .camera(false)
                .filter(new AlbumFilter<AlbumFile>()
                {
                    @Override
                    public boolean filter(AlbumFile media)
                    {
                        String path = media.getPath();
                        // This is the reverse of pickGifToEdit's test: any path containing "gif"
                        // in any case returns true and is left out, so /sdcard/Gifs/a.png is
                        // excluded as well as b.GIF.
                        if (path.toLowerCase().contains("gif"))
                        {
                            return true;
                        }

                        return false;

                    }
                }).onResult(new AlbumResultCallback<ArrayList<AlbumFile>>() {

                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        LogUtils.logMessage("onResult");
                        for (int i = 0; i < result.size(); i++)
                        {
                            // The list is not cleared before it is filled, so it relies on the
                            // clear at the end of the previous callback to start empty.
                            selectedPicturePaths.add(result.get(i).getPath());
                        }

                        ActivityLauncher.startGifGenery(getActivity(),
                                selectedPicturePaths);
                        selectedPicturePaths.clear();
                    }
                })
               .start();
    }


    /**
     * Uses the photoPicker slot rather than gifPicker. GIFs are left out, and the single picture
     * chosen is passed on as a File to the picture editor.
     */
    private void pickPhotoToOpen() {
        cancelPhotoPicker();
        (photoPicker = AlbumPicker.with(this)
                .singleChoice())
                .columnCount(3)
                .camera(false)
                .filter(new AlbumFilter<AlbumFile>()
                {
                    @Override
                    public boolean filter(AlbumFile media)
                    {
                        String path = media.getPath();
                        if (path.toLowerCase().contains("gif"))
                        {
                            return true;
                        }

                        return false;

                    }
                }).onResult(new AlbumResultCallback<ArrayList<AlbumFile>>() {

                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        selectedPhotoPath = result.get(0).getPath();
                        // The path is wrapped in a File here, whereas the other two picks pass
                        // path strings.
                        ActivityLauncher.startPicEdit(getActivity(),
                                new File(selectedPhotoPath));
                    }
                })
                .start();
    }

    private void showLoading() {
        if (getActivity() != null)
        {
            ((MainActivity) getActivity()).showLoadingDialog();
        }
    }
}
