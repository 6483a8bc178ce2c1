/*
 * Shows one category's pictures in a three-column grid and opens an editor for the picture the
 * user taps. initData reads the category id from the arguments and requests its pictures. A tap
 * shows the loading dialog and moves work to a new thread, which uses a cached file if one exists
 * or downloads and caches the file first. Still images open the picture editor. GIFs are decoded
 * on another thread into numbered PNG frames, and a handler message then opens the GIF editor with
 * the frame paths and delay. Destroying the view clears both caches and the handler.
 */
package com.garlara.emojipro.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.garlara.baselib.activity.BaseFragment;
import com.garlara.baselib.adapter.ItemClickListener;
import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.util.LogUtils;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.adapter.EditPhotoAdapter;
import com.garlara.emojipro.launcher.ActivityLauncher;
import com.garlara.emojipro.model.PictureModel;
import com.garlara.emojipro.api.ApiPresenter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class OnlineSubFragment extends BaseFragment {

    /**
     * Message what-value sent once all GIF frames are written.
     */
    public static final int MSG_GIF_READY = 1;

    private RecyclerView recyclerView;
    private List<PictureModel.PictureData> pictures = new ArrayList<>();
    private EditPhotoAdapter adapter;
    private View rootView;
    /**
     * Name taken from the URL of the last tapped picture; written on a worker thread and passed to
     * the GIF editor.
     */
    private String fileName;
    /**
     * Set from the decoder before extractFrames runs; the loop reads it as its bound.
     */
    private int frameCount = 0;
    /**
     * Overwritten for every frame, so the GIF editor receives the delay read for the last
     * extracted frame.
     */
    private int frameDelay;
    private ApiPresenter presenter;
    private String categoryId;
    /**
     * Absolute paths of the decoded frames in frame order; cleared at the start of each
     * extraction.
     */
    private ArrayList<String> frameFiles = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new GifFrameHandler();

    private void showLoading(){
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException.
        if(getActivity() != null){
            ((MainActivity)getActivity()).showLoadingDialog();
        }
    }

    private void hideLoading(){
        if(getActivity() != null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void initData() {
        // Requires the "categoriesId" argument that OnlineEditFragment sets when it creates this
        // page.
        categoryId = getArguments().getString("categoriesId");

        presenter = new ApiPresenter(this);
        presenter.getPicturesByCategory(categoryId,new BaseObserver<PictureModel>() {

            @Override
            public void onNext(PictureModel pictureModel) {
                if(pictureModel.code == 0){
                    // An empty or null list leaves the grid as it was.
                    if(pictureModel.data.data != null && pictureModel.data.data.size() > 0){
                        pictures = pictureModel.data.data;
                        updateAdapter();
                    }
                }else{
                    ToastUtils.showMessage(pictureModel.message);
                }
            }
        });
    }

    class GifFrameHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the handler's looper, so the loading dialog is dismissed and the editor
            // launched there and not on the decoding thread.
            if(msg.what == MSG_GIF_READY){
                hideLoading();
                ActivityLauncher.startGifEdit(getActivity(),frameFiles,frameDelay,fileName);
            }
        }
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // 设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_sub_online,container,false);
        return rootView;
    }

    private void updateAdapter(){
        if (adapter == null) {
            adapter = new EditPhotoAdapter(pictures);
            recyclerView.setAdapter(adapter);

            adapter.setItemClickListener(new ItemClickListener<PictureModel.PictureData>() {
                @Override
                public void onItemClick(PictureModel.PictureData picture, int position) {
                    showLoading();
                    // loadEmojiImage checks files on disk and may copy or decode them, so it runs
                    // on a new thread; the loading dialog is shown first so it covers the whole
                    // lookup.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadEmojiImage(picture.img_url);
                        }
                    }).start();
                }
            });
        } else {
            adapter.setData(pictures);
        }
    }

    private void loadEmojiImage(String url){
        String suffix = AndroidUtils.getFileExtension(url);
        fileName = FileUtils.getNameFromUrl(url);
        // Matches any extension containing "gif", e.g. "gif" takes the GIF path.
        boolean isGif = suffix.contains("gif");

        // Use the cached copy when present, otherwise download it first
        if(isGif && FileUtils.isUrlFileExists(FileUtils.gifDirName,url)) {
            decodeGif(FileUtils.getFileFromUrl(FileUtils.gifDirName, url));
        } else if(FileUtils.isUrlFileExists(FileUtils.resDir,url)) {
            hideLoading();
            ActivityLauncher.startPicEdit(getActivity(),FileUtils.getFileFromUrl(FileUtils.resDir,url));
        }else {
            ImageLoader.downloadFile(getActivity(), url, new RequestListener<File>() {

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    if(isGif){
                        // The download is copied under its URL-derived name into the matching
                        // cache folder, so the next tap on the same URL takes a cached branch.
                        File dest = FileUtils.getOrCreateFile(FileUtils.gifDirName,FileUtils.getNameFromUrl(url));
                        FileUtils.copyFile(resource,dest);
                        decodeGif(dest);
                    }else{
                        File dest = FileUtils.getOrCreateFile(FileUtils.resDir,FileUtils.getNameFromUrl(url));
                        FileUtils.copyFile(resource,dest);
                        ActivityLauncher.startPicEdit(getActivity(),dest);
                        hideLoading();
                    }
                    // Returning false lets Glide go on to notify the request's target as usual.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    // A failed download closes the loading dialog and shows the network error
                    // toast; nothing is opened.
                    hideLoading();
                    ToastUtils.showToast(R.string.net_error);
                    return false;
                }
            });
        }
    }

    /**
     * Loads the file as a GifDrawable, then on a new thread parses its raw bytes with
     * StandardGifDecoder, writes the frames and signals the handler.
     */
    private void decodeGif(File gif){
        ImageLoader.loadFileGif(getActivity(), gif, new CustomTarget<GifDrawable>() {
            @Override
            public void onResourceReady(@NonNull GifDrawable drawable, @Nullable Transition<? super GifDrawable> transition) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The application context stays valid after the fragment is detached.
                        GifBitmapProvider frameLoader = new GifBitmapProvider(
                                Glide.get(AppGlobals.appContext).getBitmapPool()
                        );
                        ByteBuffer byteBuffer = drawable.getBuffer();
                        StandardGifDecoder decoder = new StandardGifDecoder(frameLoader);
                        // The header is parsed from the same buffer the decoder reads frames from.
                        decoder.setData(new GifHeaderParser().setData(byteBuffer).parseHeader(), byteBuffer);

                        // Stored in the field before extractFrames, which uses it as its loop
                        // bound.
                        frameCount = decoder.getFrameCount();
                        extractFrames(decoder);

                        // The handler is gone once the view is destroyed; the editor isn't opened then.
                        Handler handler = OnlineSubFragment.this.handler;
                        if(handler == null){
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = OnlineSubFragment.MSG_GIF_READY;
                        handler.sendMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Per frame: advance, take the frame, record its delay and save it as gif_decode_<i>.png in
     * gifDecodeDir. A 3-frame GIF writes gif_decode_0 to gif_decode_2, and frameFiles ends up
     * holding those three paths in order.
     */
    private void extractFrames(StandardGifDecoder decoder) {
        frameFiles.clear();
        for (int i = 0; i < frameCount; i++) {
            // 移动到下一帧
            decoder.advance();

            Bitmap frame = decoder.getNextFrame();
            frameDelay = decoder.getNextDelay();

            // 保存
            File frameFile = FileUtils.getOrCreateFile(FileUtils.gifDecodeDir,"gif_decode_"+i+".png");
            LogUtils.debug("emoji_debug","width = "+frame.getWidth()+",delay = "+frameDelay+",i= "+i);
            BitmapUtils.saveBitmapToFile(frame,frameFile);
            frameFiles.add(frameFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both download caches are emptied with the view, so later taps download again.
        FileUtils.clearFolder(FileUtils.getDir(FileUtils.resDir));
        FileUtils.clearFolder(FileUtils.getDir(FileUtils.gifDirName));

        if(handler != null){
            // Pending MSG_GIF_READY messages are dropped, and the field is nulled so a
            // still-running decode thread sends nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
