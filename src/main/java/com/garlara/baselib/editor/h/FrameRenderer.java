/*
 * Combines a source bitmap with a frame, either as one frame image stretched over the whole
 * picture or as a border built from eight tiles around it. Callers pass the source to the
 * constructor, choose a mode with setType, supply that mode's inputs through the setters, then
 * call buildFromPaths for file paths or buildFromResources for drawable resource ids. Each build
 * reads only the fields for the current mode and returns null for any other type value. Single
 * mode keeps the source size. Grid mode makes a larger canvas sized to whole tiles.
 */
package com.garlara.baselib.editor.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;

/**
 * 图片边框
 */
public class FrameRenderer {

    private Context context;
    private Bitmap source;

    /**
     * Grid is the default, so without setType both builds expect eight tile inputs.
     */
    private int type = TYPE_GRID;
    private int resId = 0;
    /**
     * Order is left-top, left, left-bottom, bottom, right-bottom, right, right-top, top; the grid
     * composition reads corners at indexes 0, 2, 4, 6 and edges at 1, 3, 5, 7.
     */
    private int[] resIds = null;
    private String resPath = null;
    /**
     * Must hold at least eight paths, in the same order as resIds.
     */
    private ArrayList<String> resPaths = null;

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GRID = 2;

    public FrameRenderer(Context ctx, Bitmap src) {
        context = ctx;
        source = src;
    }

    /**
     * 设置单个边框合成
     * @param resId 边框drawable res
     * @return Bitmap
     */
    private Bitmap composeFromResource(int resId) {
        Bitmap bitmap = decodeResource(resId);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = new BitmapDrawable(context.getResources(), source);

        // Each axis is stretched on its own, so the frame covers the picture exactly but loses its
        // aspect ratio; a 200x100 frame on a 400x300 source is scaled by 2 and 3.
        Bitmap frame = scaleBitmap(bitmap, source.getWidth(), source.getHeight());

        drawables[1] = new BitmapDrawable(context.getResources(), frame);

        // Layers draw in index order, so the frame at index 1 lands on top of the source.
        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        return drawToBitmap(layerDrawable);
    }

    /**
     * 单个Bitmap合成边框,不适用于网格边框
     * @param resFile 边框资源路径
     * @return Bitmap
     */
    private Bitmap composeFromFile(String resFile) {
        // Same layering as composeFromResource, with the frame read from a file path that must
        // decode to a bitmap.
        Bitmap bitmap = decodeFile(resFile);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = new BitmapDrawable(context.getResources(), source);
        Bitmap frame = scaleBitmap(bitmap, source.getWidth(), source.getHeight());
        drawables[1] = new BitmapDrawable(context.getResources(), frame);
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        return drawToBitmap(layerDrawable);
    }

    /**
     * 网格边框Bitmap合成
     * @param resPaths 资源路径
     * @return Bitmap
     */
    private Bitmap composeGridFromPaths(ArrayList<String> resPaths) {
        // The left-top tile's size is taken as the size of every tile; the corners are placed in
        // cells of this size and the edge tiles are repeated at this step.
        Bitmap bitmap = decodeFile(resPaths.get(0));
        int frameW = bitmap.getWidth();
        int frameH = bitmap.getHeight();
        int sourceW = source.getWidth();
        int sourceH = source.getHeight();
        // Rounding up makes the edge rows at least as long as the source. For a 230x110 source and
        // 50x40 tiles this gives 5 and 3.
        int widthRepeatCount = (int) (Math.ceil(sourceW * 1.0 / frameW));
        int heightRepeatCount = (int) (Math.ceil(sourceH * 1.0 / frameH));

        // Two extra cells hold the corners: the example canvas is 50*7 = 350 by 40*5 = 200.
        int width = frameW * (widthRepeatCount + 2);
        int height = frameH * (heightRepeatCount + 2);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint clearP = new Paint();
        clearP.setColor(Color.TRANSPARENT);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawRect(rect, clearP);

        int left = frameW;
        int top = frameH;
        int right = width - frameW;
        int bottom = height - frameH;

        // The inner area is filled white because rounding up can leave it larger than the source;
        // in the example it is 250x120 around a 230x110 picture.
        Rect rectC = new Rect(left, top, right, bottom);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        canvas.drawRect(rectC, p);

        // Centres the source in the inner area: l = 50 + (350 - 230 - 100) / 2 = 60 and t = 40 +
        // (200 - 110 - 80) / 2 = 45.
        int l = frameW + ((width - sourceW - frameW * 2) / 2);
        int t = frameH + ((height - sourceH - frameH * 2) / 2);

        canvas.drawBitmap(source, l, t, null);

        // From here left and top mean the outer edge, while right and bottom still hold the inner
        // limits, which are the origins of the right column and bottom row.
        left = 0;
        top = 0;
        Bitmap bmLT = decodeFile(resPaths.get(0));
        Bitmap bmLB = decodeFile(resPaths.get(2));
        Bitmap bmRB = decodeFile(resPaths.get(4));
        Bitmap bmRT = decodeFile(resPaths.get(6));
        canvas.drawBitmap(bmLT, left, top, null);

        canvas.drawBitmap(bmLB, left, bottom, null);

        canvas.drawBitmap(bmRB, right, bottom, null);

        canvas.drawBitmap(bmRT, right, top, null);

        // Each corner is drawn once, so its bitmap is recycled as soon as it is on the canvas.
        bmLT.recycle();
        bmLB.recycle();
        bmRB.recycle();
        bmRT.recycle();

        Bitmap bmLLine = decodeFile(resPaths.get(1));
        Bitmap bmRLine = decodeFile(resPaths.get(5));
        // left and right lines
        int hr = 0;
        // hr starts at 1 because cell 0 is the top corner; with 3 repeats the tiles land at y =
        // 40, 80 and 120, just above the bottom corner at 160.
        while (hr < heightRepeatCount) {
            hr++;
            canvas.drawBitmap(bmLLine, left, top + frameH * hr, null);
            canvas.drawBitmap(bmRLine, right, top + frameH * hr, null);
        }

        bmLLine.recycle();
        bmRLine.recycle();

        Bitmap bmBLine = decodeFile(resPaths.get(3));
        Bitmap bmTLine = decodeFile(resPaths.get(7));
        // bottom and top lines
        int wr = 0;
        // Same stepping across, with cell 0 and the last cell left to the corners.
        while (wr < widthRepeatCount) {
            wr++;
            canvas.drawBitmap(bmBLine, left + frameW * wr, bottom, null);
            canvas.drawBitmap(bmTLine, left + frameW * wr, top, null);
        }

        bmBLine.recycle();
        bmTLine.recycle();

        canvas.save();
        canvas.restore();

        return result;
    }

    /**
     * 网格边框Bitmap合成
     * @param resIds 边框资源
     * @return Bitmap
     */
    private Bitmap composeGridFromResources(int[] resIds) {
        // Follows composeGridFromPaths step for step, with each tile decoded from resIds instead
        // of a file path.
        Bitmap bitmap = decodeResource(resIds[0]);
        int frameW = bitmap.getWidth();
        int frameH = bitmap.getHeight();
        int sourceW = source.getWidth();
        int sourceH = source.getHeight();
        int widthRepeatCount = (int) (Math.ceil(sourceW * 1.0 / frameW));
        int heightRepeatCount = (int) (Math.ceil(sourceH * 1.0 / frameH));

        int width = frameW * (widthRepeatCount + 2);
        int height = frameH * (heightRepeatCount + 2);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint clearP = new Paint();
        clearP.setColor(Color.TRANSPARENT);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawRect(rect, clearP);

        int left = frameW;
        int top = frameH;
        int right = width - frameW;
        int bottom = height - frameH;

        Rect rectC = new Rect(left, top, right, bottom);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        canvas.drawRect(rectC, p);

        int l = frameW + ((width - sourceW - frameW * 2) / 2);
        int t = frameH + ((height - sourceH - frameH * 2) / 2);

        canvas.drawBitmap(source, l, t, null);

        left = 0;
        top = 0;

        Bitmap bmLT = decodeResource(resIds[0]);
        Bitmap bmLB = decodeResource(resIds[2]);
        Bitmap bmRB = decodeResource(resIds[4]);
        Bitmap bmRT = decodeResource(resIds[6]);
        canvas.drawBitmap(bmLT, left, top, null);

        canvas.drawBitmap(bmLB, left, bottom, null);

        canvas.drawBitmap(bmRB, right, bottom, null);

        canvas.drawBitmap(bmRT, right, top, null);

        bmLT.recycle();
        bmLB.recycle();
        bmRB.recycle();
        bmRT.recycle();

        Bitmap bmLLine = decodeResource(resIds[1]);
        Bitmap bmRLine = decodeResource(resIds[5]);
        // left and right lines
        int hr = 0;
        while (hr < heightRepeatCount) {
            hr++;
            canvas.drawBitmap(bmLLine, left, top + frameH * hr, null);
            canvas.drawBitmap(bmRLine, right, top + frameH * hr, null);
        }

        bmLLine.recycle();
        bmRLine.recycle();

        Bitmap bmBLine = decodeResource(resIds[3]);
        Bitmap bmTLine = decodeResource(resIds[7]);
        // bottom and top lines
        int wr = 0;
        while (wr < widthRepeatCount) {
            wr++;
            canvas.drawBitmap(bmBLine,  left + frameW * wr, bottom, null);
            canvas.drawBitmap(bmTLine, left + frameW * wr, top, null);
        }

        bmBLine.recycle();
        bmTLine.recycle();

        canvas.save();
        canvas.restore();

        return result;
    }

    private Bitmap decodeResource(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    private Bitmap decodeFile(String resFile) {
        return BitmapFactory.decodeFile(resFile);
    }

    /**
     * 合成边框
     * @param drawable 边框Drawable
     * @return Bitmap
     */
    private Bitmap drawToBitmap(Drawable drawable)
    {
        // A layer stack that does not report itself opaque needs an alpha channel; an opaque one
        // uses RGB_565, which has no alpha and takes half the memory.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // A Drawable draws inside its bounds, which start empty, so they must be set before draw.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Uses resPath in single mode and resPaths in grid mode.
     */
    public Bitmap buildFromPaths() {
        if (type == TYPE_SINGLE) {
            return composeFromFile(resPath);
        }
        else if (type == TYPE_GRID) {
            return composeGridFromPaths(resPaths);
        }
        else {
            return null;
        }
    }

    /**
     * Uses resId in single mode and resIds in grid mode.
     */
    public Bitmap buildFromResources() {
        if (type == TYPE_SINGLE) {
            return composeFromResource(resId);
        }
        else if (type == TYPE_GRID) {
            return composeGridFromResources(resIds);
        }
        else {
            return null;
        }
    }

    /**
     * Scale bitmap to the given size
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Factors differ per axis, so 100x50 scaled to 300x300 gives 3.0 and 6.0.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Filtering smooths the resampled pixels; a new bitmap holds the result and the input is
        // not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

    }

    public void setResPaths(ArrayList<String> resPaths)
    {
        this.resPaths = resPaths;
    }

    public void setResPath(String resPath)
    {
        this.resPath = resPath;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setBorderResIds(final int frame_around_left_top,
                                final int frame_around_left,
                                final int frame_around_left_bottom,
                                final int frame_around_bottom,
                                final int frame_around_right_bottom,
                                final int frame_around_right,
                                final int frame_around_right_top,
                                final int frame_around_top) {
        // Parameter order fixes the array positions that composeGridFromResources reads.
        resIds = new int[]{frame_around_left_top, frame_around_left, frame_around_left_bottom, frame_around_bottom, frame_around_right_bottom, frame_around_right, frame_around_right_top, frame_around_top};
    }

    public void setType(int type) {
        this.type = type;
    }
}
