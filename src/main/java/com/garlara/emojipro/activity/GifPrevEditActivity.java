/*
 * Shows a GIF given in the "giffile" extra and, on Start, splits it into PNG frames and opens the
 * edit screen with their paths, a delay and the GIF's name. Start spawns a thread that asks the
 * image loader for the GIF. Once the GIF is ready, a second thread parses its bytes with Glide's
 * standard decoder, writes each frame to the decode folder and posts WHAT_DECODED. DecodeHandler
 * then closes the loading dialog, enables Start again and launches the editor. framePaths,
 * frameCount and delay are filled on the worker and read by the handler after the message arrives.
 */
package com.garlara.emojipro.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garlara.baselib.activity.BaseAppCompatActivity;
import com.garlara.baselib.image.ImageLoader;
import com.garlara.baselib.util.BitmapUtils;
import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.util.LogUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.launcher.ActivityLauncher;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GifPrevEditActivity extends BaseAppCompatActivity {

    public static final int WHAT_DECODED = 1;

    private TextView backButton;
    private TextView startButton;
    private ImageView imageView;
    /**
     * Set to null in onDestroy; the decode worker checks it before posting.
     */
    private Handler handler = new DecodeHandler();
    private int frameCount = 0;
    private ArrayList<String> framePaths = new ArrayList<>();
    /**
     * Holds the delay of the last frame read, since each frame overwrites it, and this single
     * value is passed to the editor.
     */
    private int delay;
    private String gifPath;
    private String gifName;

    class DecodeHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == WHAT_DECODED){
                dismissLoadingDialog();
                startButton.setEnabled(true);
                // framePaths is complete here because the worker posts only after extractFrames
                // returns.
                ActivityLauncher.startGifEdit(GifPrevEditActivity.this,framePaths,delay,gifName);
            }
        }
    }

    private void decodeGif(File gifFile){
        ImageLoader.loadFileGif(this, gifFile, new CustomTarget<GifDrawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The decoder takes its bitmaps from Glide's shared bitmap pool and reads
                        // the GIF bytes held by the loaded drawable.
                        GifBitmapProvider bitmapProvider = new GifBitmapProvider(Glide.get(GifPrevEditActivity.this).getBitmapPool());
                        ByteBuffer byteBuffer = resource.getBuffer();
                        StandardGifDecoder decoder = new StandardGifDecoder(bitmapProvider);
                        GifHeaderParser headerParser = new GifHeaderParser().setData(byteBuffer);
                        decoder.setData(headerParser.parseHeader(), byteBuffer);
                        // The frame count from the parsed header bounds the extraction loop.
                        frameCount = decoder.getFrameCount();
                        extractFrames(decoder);
                        // The handler is gone once the screen is destroyed; nothing opens then.
                        Handler handler = GifPrevEditActivity.this.handler;
                        if (handler == null){
                            return;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = WHAT_DECODED;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    private void initViews(){
        backButton = findViewById(R.id.tv_back);
        startButton = findViewById(R.id.tv_start);
        imageView = findViewById(R.id.iv_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One decode at a time: Start comes back once the frames are written.
                if (!startButton.isEnabled()) return;
                startButton.setEnabled(false);
                showLoadingDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        decodeGif(new File(gifPath));
                    }
                }).start();
            }
        });
    }

    private void loadData(){
        // The same path is used for the preview image and later for decoding on Start.
        gifPath = getIntent().getStringExtra("giffile");
        gifName = FileUtils.getNameFromUrl(gifPath);
        ImageLoader.loadImageWithCrop(this,gifPath,imageView,false);
    }
    /**
     * 将gif图片解码成png输出
     */
    private void extractFrames(StandardGifDecoder gifDecoder) {
        // Cleared first so a second run does not append; files are named by index and overwritten,
        // e.g. a 5-frame GIF writes gif_decode_0.png to gif_decode_4.png.
        framePaths.clear();
        for (int i = 0; i < frameCount; i++) {
            gifDecoder.advance();        // 定位到第i帧
            Bitmap bitmap = gifDecoder.getNextFrame(); // 获取当前帧作为Bitmap
            delay = gifDecoder.getNextDelay();      // 获取当前帧延时
            File pngFile = FileUtils.getOrCreateFile(FileUtils.gifDecodeDir,"gif_decode_"+i+".png");
            LogUtils.debug("jdoe","width = "+bitmap.getWidth()+",delay = "+delay+",i= "+i);
            BitmapUtils.saveBitmapToFile(bitmap,pngFile);
            // Paths are added in frame order, which is the order the editor receives them.
            framePaths.add(pngFile.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_prev_edit);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped, and a null handler tells a running worker not to post, so
        // the editor does not open after this screen is gone.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
