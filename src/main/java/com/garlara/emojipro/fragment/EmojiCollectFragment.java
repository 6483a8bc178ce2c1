/*
 * Lets the user pick two emojis from two cover-flow carousels and shows a combined image for that
 * pair, fetched over the network. initView binds the views and listeners, and initData then fills
 * both carousels from the same resource list, scrolls each to index 6 and loads the first preview.
 * Each carousel selection stores its index and reloads the preview, and the bitmap from the latest
 * successful load is kept in a field. The save button first asks the server for version info, and
 * the bitmap is written only when no forced update is reported.
 */
package com.garlara.emojipro.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garlara.baselib.activity.BaseFragment;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.util.LogUtils;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojicollect.adapter.EmojiAdapter;
import com.garlara.emojicollect.view.CoverFlowLayoutManger;
import com.garlara.emojicollect.view.RecyclerCoverFlow;
import com.garlara.emojipro.EmojiResources;
import com.garlara.emojipro.R;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.model.VersionModel;
import com.garlara.emojipro.api.ApiPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiCollectFragment extends BaseFragment {

    private ImageView previewImage;
    private RecyclerCoverFlow coverFlow1;
    private RecyclerCoverFlow coverFlow2;
    private TextView saveButton;

    private EmojiAdapter adapter1;
    private EmojiAdapter adapter2;

    /**
     * Last bitmap drawn into the preview; it stays null until a load succeeds, and saveBitmap does
     * nothing while it is null.
     */
    private Bitmap bitmap;
    private List<Integer> firstEmojis = new ArrayList<>();
    private List<Integer> secondEmojis = new ArrayList<>();
    private View rootView;

    /**
     * Starts at 6 to match scrollToPosition(6) in initData, so the first preview agrees with the
     * carousel position before any selection event arrives.
     */
    private int selectedIndex1 = 6;
    private int selectedIndex2 = 6;
    private UpdateDialog updateDialog;
    private ApiPresenter presenter;

    @Override
    public void initData() {
        // Created here and not in initView; checkVersion dereferences it, so saving relies on
        // initData having run.
        presenter = new ApiPresenter(this);

        // Both lists share the same emoji resources
        firstEmojis = secondEmojis = Arrays.asList(EmojiResources.emojiDrawables);

        // Setup first RecyclerView
        updateFirstList();
        // Setup second RecyclerView
        updateSecondList();

        // Set initial positions
        coverFlow1.scrollToPosition(6);
        coverFlow2.scrollToPosition(6);


        // Load initial preview
        loadPreviewImage();

    }

    /**
     * The first call creates the adapter and attaches it to the carousel; later calls only hand
     * the current list to the existing adapter.
     */
    private void updateFirstList() {
        if(adapter1 == null) {
            adapter1 = new EmojiAdapter(firstEmojis);
            coverFlow1.setAdapter(adapter1);
        }else{
            adapter1.setData(firstEmojis);
        }
    }

    private void updateSecondList() {
        if(adapter2 == null) {
            adapter2 = new EmojiAdapter(secondEmojis);
            coverFlow2.setAdapter(adapter2);
        }else{
            adapter2.setData(secondEmojis);
        }
    }


    /**
     * Decides between blocking and saving. Code 0 with a forced newer version shows the dialog;
     * code 0 otherwise saves. Any other code does nothing, and a network error shows a toast
     * without saving.
     */
    private void checkVersion(){
        presenter.getVersion(new BaseObserver<VersionModel>() {

            @Override
            public void onNext(VersionModel versionModel) {
                if(versionModel.code == 0){
                    // Both flags must equal 1 to block saving; a newer but optional version
                    // (must_update 0) still lets the save go ahead.
                    if(versionModel.data.has_latest_version == 1 && versionModel.data.must_update == 1){
                        showUpdateDialog(versionModel.data);
                    }else{
                        saveBitmap();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.net_error);
            }
        });
    }


    @Override
    protected void initView(View rootView) {

        previewImage = rootView.findViewById(R.id.img);

        coverFlow1 = rootView.findViewById(R.id.recycler_img1);
        coverFlow2 = rootView.findViewById(R.id.recycler_img2);
        saveButton = rootView.findViewById(R.id.tv_save);
        coverFlow1.setIntervalRatio(1.1f);

        coverFlow1.setOnItemSelectedListener(new CoverFlowLayoutManger.OnSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The position is used directly as an index into emojiNames in loadPreviewImage,
                // so it must fall inside that array.
                selectedIndex1 = position;

                LogUtils.debug("emoji_debug","resData1.get(sel_pos1) = "+firstEmojis.get(selectedIndex1));

                loadPreviewImage();
            }
        });

        coverFlow2.setIntervalRatio(1.1f);

        // Handle selections
        coverFlow2.setOnItemSelectedListener(new CoverFlowLayoutManger.OnSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                selectedIndex2 = position;
                loadPreviewImage();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_emojicollect,container,false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A shown update dialog is closed with the fragment, and the field is cleared so a second
        // call does nothing.
        dismissDialog();
    }

    private void dismissDialog(){
        if(updateDialog != null){
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * Requests res/<first>/<first>_<second>.png for the current pair and, on failure, the reversed
     * pair once. Selecting a and b requests a/a_b.png, then b/b_a.png. The names are captured when
     * the call is made, so each callback can compare them with the selection at the time it runs.
     */
    private void loadPreviewImage() {
        String emoji1 = EmojiResources.emojiNames[selectedIndex1];
        String emoji2 = EmojiResources.emojiNames[selectedIndex2];

        String url = "http://emoji-res.example/res/"+emoji1+"/"+emoji1+"_"+emoji2+".png";

        ImageLoader.loadUrlToTarget(getActivity(), url, new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
                // A load that finishes after another pair was selected is dropped.
                if (!isSelectedPair(emoji1, emoji2)) return;
                // A drawable that is not a BitmapDrawable leaves bitmap unchanged, so the previous
                // image is set again.
                if(resource instanceof BitmapDrawable){
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                }
                LogUtils.debug("emoji_debug","url = "+url);
                previewImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failure for a pair that is no longer selected starts no retry.
                if (!isSelectedPair(emoji1, emoji2)) return;

                // Retry with the two emojis in reverse order
                String url = "http://emoji-res.example/res/"+emoji2+"/"+emoji2+"_"+emoji1+".png";

                // The swapped pair, for example .../res/b/b_a.png, is loaded with its own target.
                // That target sets the preview only in onResourceReady and does nothing otherwise.
                ImageLoader.loadUrlToTarget(getActivity(), url, new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
                        // Checked again because the selection can change while the reversed
                        // request is in flight.
                        if (!isSelectedPair(emoji1, emoji2)) return;
                        if(resource instanceof BitmapDrawable){
                            bitmap = ((BitmapDrawable) resource).getBitmap();
                        }
                        previewImage.setImageBitmap(bitmap);
                    }

                    // When both orders fail, the preview keeps whatever image it already had.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

    }

    /**
     * Compares names, not indices: true only when both captured names equal the names at the
     * current indices.
     */
    private boolean isSelectedPair(String emoji1, String emoji2) {
        return emoji1.equals(EmojiResources.emojiNames[selectedIndex1])
                && emoji2.equals(EmojiResources.emojiNames[selectedIndex2]);
    }

    /**
     * With no bitmap yet, nothing is saved and no toast is shown.
     */
    private void saveBitmap() {
        if(bitmap != null){
            BitmapUtils.saveBitmap(getContext(),bitmap);
            ToastUtils.showToast(R.string.save_success);
        }
    }

    private void showUpdateDialog(VersionModel.DataBean data) {
        // The reference is kept so dismissDialog can close this dialog in onDestroy.
        updateDialog = new UpdateDialog(getActivity(),data);
        updateDialog.show();
    }

}
