/*
 * Keeps the picture in three forms: image as given, base as image plus frame, and a mosaic shader
 * made from base; updateBase rebuilds base and the shader whenever image or frame changes. Every
 * drawing and touch mapping goes through displayMatrix, which fits base into the view, so strokes
 * stored in picture pixels follow any resize. Stickers are child views in view coordinates and are
 * mapped back into picture pixels only in getBitmap. CLIP works on a flattened copy, clipSource;
 * confirmClip swaps in the cropped picture, clears strokes and frame, and moves the stickers along
 * with it.
 */
package com.garlara.baselib.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garlara.baselib.R;
import com.garlara.baselib.editor.h.FrameRenderer;
import com.garlara.baselib.editor.i.StickerEventListener;
import com.garlara.baselib.editor.model.EditorText;
import com.garlara.baselib.editor.ui.sticker.StickerView;
import com.garlara.baselib.editor.widget.TextEditDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture editor canvas. The picture is shown as large as fits; doodle and mosaic strokes are kept
 * in the picture's coordinates, texts and emoji are StickerView children, a frame is drawn over
 * the picture by FrameRenderer, and clip crops and turns the picture.
 */
public class PictureEditView extends FrameLayout implements StickerEventListener {

    /**
     * Results of the picture editor.
     */
    public interface OnEditListener {

        void onCancel();

        void onSaved(String savePath);
    }

    /**
     * Results of the GIF editor.
     */
    public interface OnPathListener {

        void onCancelEdit();

        void onSaveFinished(String savePath);

        void dismissEditor();
    }

    /**
     * One doodle or mosaic line, in picture coordinates.
     */
    private static class Stroke {
        /**
         * Points are in picture pixels, not view pixels.
         */
        final Path path = new Path();
        final boolean mosaic;
        final int color;
        /**
         * Width in picture pixels, fixed at touch-down from the display scale at that moment.
         */
        final float width;

        Stroke(boolean mosaic, int color, float width) {
            this.mosaic = mosaic;
            this.color = color;
            this.width = width;
        }
    }

    /**
     * In drawing order; undo takes strokes off the end.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by both passes of drawClip, which resets its style and colour each time.
     */
    private final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /**
     * Null until setImageBitmap; onTouchEvent and onDraw do nothing while it is null.
     */
    private Bitmap image;
    /** The picture with its frame; the same size as image. */
    private Bitmap base;
    /**
     * A pixelated copy of base; mosaic strokes paint with it, so they show blocks of the picture
     * that lies under them.
     */
    private BitmapShader mosaicShader;
    /**
     * 0 means no frame, 1 is the single border image, and any other non-zero value takes the
     * eight-piece border.
     */
    private int frame;
    private EditMode mode = EditMode.DOODLE;
    private int penColor;
    /**
     * The stroke the finger is drawing now; null between gestures.
     */
    private Stroke currentStroke;
    private EditorCallback callback;
    private OnEditListener editListener;
    private TextEditDialog textDialog;
    /**
     * The sticker whose text the dialog is editing; set on selection and cleared when the dialog
     * is dismissed.
     */
    private StickerView editingSticker;

    /**
     * The mode that cancelClip and confirmClip return to.
     */
    private EditMode modeBeforeClip;
    /** The picture with its strokes while clipping; clipRect is in its coordinates. */
    private Bitmap clipSource;
    /**
     * Always one of 0, 90, 180 or 270.
     */
    private int clipRotation;
    private final RectF clipRect = new RectF();
    /**
     * Where the clip drag began, in clip source pixels and clamped to the picture.
     */
    private float clipStartX, clipStartY;

    public PictureEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, and the picture is painted in onDraw.
        setWillNotDraw(false);
        // Every finger of a pinch goes to the sticker the first one touched.
        setMotionEventSplittingEnabled(false);
        density = getResources().getDisplayMetrics().density;
        penColor = EditorConfig.getInstance().getPenColor(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        // base and the mosaic are built from image, so updateBase has to run before the next draw.
        updateBase();
        invalidate();
    }

    /**
     * The picture with every edit, at the picture's own size.
     */
    public Bitmap getBitmap() {
        // Sized from base, which has image's size, so the result is at picture resolution and not
        // view resolution.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawPicture(canvas);
        // Stickers stand in view coordinates; the inverse display matrix brings them into picture
        // pixels. Example: a 2000 px wide picture shown 1000 px wide has scale 0.5, so the inverse
        // doubles positions and a sticker at view x 500 lands at picture x 1000.
        Matrix toPicture = new Matrix();
        displayMatrix().invert(toPicture);
        canvas.concat(toPicture);
        // Every child is a StickerView; alpha 255 pastes the text fully opaque.
        for (int i = 0; i < getChildCount(); i++) {
            ((StickerView) getChildAt(i)).draw(canvas, 255);
        }
        return result;
    }

    public EditMode getMode() {
        return mode;
    }

    /**
     * Entering CLIP takes the picture with its strokes as the clip source and hides the stickers;
     * leaving it drops the clip.
     */
    public void setMode(EditMode mode) {
        // Setting the current mode again does nothing, so picking CLIP twice keeps the clip that
        // is under way.
        if (mode == this.mode) {
            return;
        }
        if (mode == EditMode.CLIP) {
            modeBeforeClip = this.mode;
            // Flattens base and the strokes into one bitmap; the stickers are not in it and are
            // hidden instead.
            clipSource = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            drawPicture(new Canvas(clipSource));
            resetClip();
            setStickersShown(false);
        } else if (this.mode == EditMode.CLIP) {
            clipSource = null;
            setStickersShown(true);
        }
        // Assigned only after the branches, which test the mode being left.
        this.mode = mode;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    /**
     * In FRAME mode takes the frame off; otherwise removes the last stroke.
     */
    public void undo() {
        // In FRAME mode with no frame on, undo removes a stroke instead.
        if (mode == EditMode.FRAME && frame != 0) {
            setFrame(0);
        } else {
            undoDoodle();
        }
    }

    public void undoDoodle() {
        // Does nothing when there are no strokes.
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /**
     * Adds text as a new sticker in the middle; with isEdit, a sticker being edited takes the text
     * instead.
     */
    public void addText(EditorText text, boolean isEdit) {
        // With isEdit but no sticker being edited, a new sticker is added.
        if (isEdit && editingSticker != null) {
            editingSticker.setText(text);
            return;
        }
        StickerView sticker = new StickerView(getContext());
        sticker.setText(text);
        sticker.addListener(this);
        // Starts centred by its layout params; applyMatrix later moves it through translation.
        addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Frame 1 stretches one border image over the picture, frame 2 tiles eight border pieces
     * around it; 0 takes the frame off.
     */
    public void setFrame(int frame) {
        this.frame = frame;
        // Rebuilding base rebuilds the mosaic too, so mosaic strokes now show blocks of the framed
        // picture.
        updateBase();
        invalidate();
    }

    public void cancelClip() {
        // modeBeforeClip is never CLIP, so this leaves CLIP, drops clipSource and shows the
        // stickers again.
        setMode(modeBeforeClip);
    }

    /**
     * Crops the clip source to the clip rectangle, turns it, and makes it the picture. Strokes and
     * frame are in it now; the stickers follow the picture.
     */
    public void confirmClip() {
        Rect crop = new Rect();
        clipRect.round(crop);
        // A drag that stays on one line, such as a purely horizontal one, gives a zero height; the
        // whole picture is then kept.
        if (crop.isEmpty()) {
            crop.set(0, 0, clipSource.getWidth(), clipSource.getHeight());
        }
        Matrix turn = new Matrix();
        turn.setRotate(clipRotation);
        // For 90 or 270 degrees the turned crop swaps its sides: a 300x200 crop becomes 200x300.
        Bitmap clipped = Bitmap.createBitmap(clipSource, crop.left, crop.top, crop.width(), crop.height(), turn, true);

        // Old screen position -> clip source -> clipped picture -> new screen position.
        Matrix stickerMatrix = new Matrix();
        // Clip source pixels are picture pixels, since clipSource was made at base's size.
        displayMatrix().invert(stickerMatrix);
        RectF turned = new RectF(0, 0, crop.width(), crop.height());
        // Turning about the origin pushes the bounds negative: 300x200 at 90 degrees maps to left
        // -200, top 0, which the third step shifts back to 0,0, the same place the clipped
        // bitmap's pixels start.
        turn.mapRect(turned);
        stickerMatrix.postTranslate(-crop.left, -crop.top);
        stickerMatrix.postRotate(clipRotation);
        stickerMatrix.postTranslate(-turned.left, -turned.top);
        // The turn each sticker adds to its own rotation.
        int rotation = clipRotation;

        // Strokes and frame are already baked into clipped; keeping them would draw them twice,
        // and frame 0 keeps updateBase from framing it again.
        strokes.clear();
        frame = 0;
        image = clipped;
        updateBase();
        // Leaves CLIP, which drops clipSource and shows the stickers.
        setMode(modeBeforeClip);
        // Has to come after updateBase, because displayMatrix is read from the new base; any
        // earlier it would place stickers for the old picture.
        stickerMatrix.postConcat(displayMatrix());
        for (int i = 0; i < getChildCount(); i++) {
            ((StickerView) getChildAt(i)).applyMatrix(stickerMatrix, rotation);
        }
    }

    public void resetClip() {
        clipRotation = 0;
        // clipSource must exist, so this only works while in CLIP.
        clipRect.set(0, 0, clipSource.getWidth(), clipSource.getHeight());
        invalidate();
    }

    public void rotateClip() {
        // Cycles 0, 90, 180, 270 and back to 0.
        clipRotation = (clipRotation + 90) % 360;
        invalidate();
    }

    /**
     * Sticker moves and text edits hide the host's operation panel.
     */
    public void setEditorCallback(EditorCallback callback) {
        this.callback = callback;
    }

    /**
     * The picture editor that hears this canvas's results.
     */
    public void setOnEditListener(OnEditListener listener) {
        editListener = listener;
    }

    /**
     * A tap on a sticker opens its text for editing.
     */
    @Override
    public void onStickerSelected(StickerView sticker) {
        if (textDialog == null) {
            // Built once on the first selection; what the dialog returns comes back through
            // addText.
            textDialog = new TextEditDialog(getContext(), this::addText);
            // Showing the dialog hides the host panel just as a drag would; dismissing it shows
            // the panel again and clears editingSticker, so a later addText with isEdit makes a
            // new sticker.
            textDialog.setOnShowListener(dialog -> onStickerMoved(editingSticker));
            textDialog.setOnDismissListener(dialog -> {
                onStickerReleased(editingSticker);
                editingSticker = null;
            });
        }
        // Set before show so the show listener acts on this sticker.
        editingSticker = sticker;
        textDialog.setPendingText(sticker.getText());
        textDialog.show();
    }

    /**
     * A long press removes the sticker.
     */
    @Override
    public boolean onStickerLongPress(StickerView sticker) {
        // False when the sticker has no parent.
        return sticker.remove();
    }

    @Override
    public void onStickerMoved(StickerView sticker) {
        if (callback != null) {
            callback.hideOpPanel();
        }
    }

    @Override
    public void onStickerReleased(StickerView sticker) {
        if (callback != null) {
            callback.showOpPanel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        if (mode == EditMode.CLIP) {
            return touchClip(event);
        }
        // Other modes leave the event unconsumed.
        if (mode != EditMode.DOODLE && mode != EditMode.MOSAIC) {
            return false;
        }
        Matrix toPicture = new Matrix();
        // Touch points are turned into picture pixels so strokes stay fixed to the picture.
        displayMatrix().invert(toPicture);
        float[] point = {event.getX(), event.getY()};
        toPicture.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean mosaic = mode == EditMode.MOSAIC;
                // Divides by the display scale so the line has a fixed on-screen width. Example:
                // density 2 and a picture shown at half size give a doodle 4 x 2 / 0.5 = 16
                // picture pixels wide, which shows as 8 screen pixels, that is 4 dp.
                float width = (mosaic ? 24 : 4) * density / displayMatrix().mapRadius(1);
                currentStroke = new Stroke(mosaic, penColor, width);
                currentStroke.path.moveTo(point[0], point[1]);
                // A tap with no movement still leaves a round dot.
                currentStroke.path.lineTo(point[0], point[1]);
                // Added at touch-down so the line shows while it is being drawn.
                strokes.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the stroke; it stays in strokes.
                currentStroke = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        if (mode == EditMode.CLIP) {
            drawClip(canvas);
            return;
        }
        // Restored afterwards so the matrix and the clip do not carry over to the children drawn
        // next.
        int count = canvas.save();
        canvas.concat(displayMatrix());
        // Strokes that run past the picture's edge are cut off at it.
        canvas.clipRect(0, 0, base.getWidth(), base.getHeight());
        drawPicture(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * A drag in CLIP mode spans the clip rectangle, kept inside the picture.
     */
    private boolean touchClip(MotionEvent event) {
        Matrix toSource = new Matrix();
        // Maps through the turn as well, so a drag on a turned picture still lands in clip source
        // pixels.
        clipMatrix().invert(toSource);
        float[] point = {event.getX(), event.getY()};
        toSource.mapPoints(point);
        // Clamped to the picture: a touch left of it gives x 0.
        float x = Math.max(0, Math.min(clipSource.getWidth(), point[0]));
        float y = Math.max(0, Math.min(clipSource.getHeight(), point[1]));
        // DOWN only records the start, so a tap with no movement leaves the rectangle as it was.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clipStartX = x;
            clipStartY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // min and max keep the rectangle ordered whichever way the finger drags.
            clipRect.set(Math.min(clipStartX, x), Math.min(clipStartY, y), Math.max(clipStartX, x), Math.max(clipStartY, y));
            invalidate();
        }
        return true;
    }

    private void drawClip(Canvas canvas) {
        Matrix matrix = clipMatrix();
        canvas.drawBitmap(clipSource, matrix, null);
        RectF shown = new RectF(clipRect);
        // The turns are quarter turns, so the mapped rectangle stays aligned with the screen.
        matrix.mapRect(shown);
        Path outside = new Path();
        // With EVEN_ODD the inner rectangle cuts a hole in the outer one, so only the area outside
        // the selection is darkened.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CW);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setColor(0x99000000);
        canvas.drawPath(outside, clipPaint);
        clipPaint.setStyle(Paint.Style.STROKE);
        clipPaint.setStrokeWidth(2 * density);
        clipPaint.setColor(Color.WHITE);
        canvas.drawRect(shown, clipPaint);
    }

    /**
     * Draws the framed picture and the strokes in picture coordinates.
     */
    private void drawPicture(Canvas canvas) {
        // base already carries the frame, so strokes draw over the frame as well.
        canvas.drawBitmap(base, 0, 0, null);
        for (Stroke stroke : strokes) {
            strokePaint.setStrokeWidth(stroke.width);
            // The shader is cleared for doodles so they are not painted with the mosaic; with a
            // shader set, only the colour's alpha counts, and opaque black keeps mosaic strokes
            // opaque.
            strokePaint.setShader(stroke.mosaic ? mosaicShader : null);
            strokePaint.setColor(stroke.mosaic ? Color.BLACK : stroke.color);
            canvas.drawPath(stroke.path, strokePaint);
        }
    }

    /**
     * Puts the frame on the picture and makes the mosaic from the result.
     */
    private void updateBase() {
        // With no frame, base is image itself and not a copy.
        base = image;
        if (frame != 0) {
            FrameRenderer renderer = new FrameRenderer(getContext(), image);
            if (frame == 1) {
                renderer.setType(FrameRenderer.TYPE_SINGLE);
                renderer.setResId(R.drawable.editor_frame1);
            } else {
                renderer.setBorderResIds(R.drawable.editor_frame2_corner, R.drawable.editor_frame2_side,
                        R.drawable.editor_frame2_corner, R.drawable.editor_frame2_side,
                        R.drawable.editor_frame2_corner, R.drawable.editor_frame2_side,
                        R.drawable.editor_frame2_corner, R.drawable.editor_frame2_side);
            }
            // Scaled back to image's size so base keeps image's dimensions, which strokes,
            // getBitmap and clipSource rely on.
            base = renderer.scaleBitmap(renderer.buildFromResources(), image.getWidth(), image.getHeight());
        }
        // Gives about 32 blocks along the longer side. Example: 1000x600 gives block 31, a 32x19
        // small bitmap, and blocks about 31 px wide once scaled back; max(1) keeps pictures under
        // 32 px working.
        int block = Math.max(1, Math.max(base.getWidth(), base.getHeight()) / 32);
        Bitmap small = Bitmap.createScaledBitmap(base, Math.max(1, base.getWidth() / block), Math.max(1, base.getHeight() / block), false);
        // No filtering on either scale, so each block comes out as one flat colour with hard
        // edges.
        Bitmap mosaic = Bitmap.createScaledBitmap(small, base.getWidth(), base.getHeight(), false);
        // Matches base's size, so in picture coordinates every mosaic pixel sits over the same
        // picture pixel.
        mosaicShader = new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private void setStickersShown(boolean shown) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is a StickerView.
            StickerView sticker = (StickerView) getChildAt(i);
            if (shown) {
                sticker.show();
            } else {
                sticker.dismiss();
            }
        }
    }

    private Matrix displayMatrix() {
        // Rebuilt on each call from the current view size and base, so a resize takes effect on
        // the next draw.
        return fit(base.getWidth(), base.getHeight(), 0);
    }

    private Matrix clipMatrix() {
        return fit(clipSource.getWidth(), clipSource.getHeight(), clipRotation);
    }

    /**
     * Maps a w x h picture turned by degrees to the middle of this view, as large as fits.
     */
    private Matrix fit(int w, int h, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        RectF bounds = new RectF(0, 0, w, h);
        matrix.mapRect(bounds);
        // Moves the turned picture back to the origin. Example: 400x300 turned 90 degrees covers x
        // -300 to 0, so it shifts right by 300.
        matrix.postTranslate(-bounds.left, -bounds.top);
        // Before layout the size is 0; falling back to the picture's own size gives scale 1 and
        // not 0.
        float viewW = getWidth() > 0 ? getWidth() : bounds.width();
        float viewH = getHeight() > 0 ? getHeight() : bounds.height();
        // The smaller ratio keeps the whole picture inside. Example: 2000x1000 in a 1080x1920 view
        // gives min(0.54, 1.92) = 0.54, so it shows 1080x540.
        float scale = Math.min(viewW / bounds.width(), viewH / bounds.height());
        matrix.postScale(scale, scale);
        // Centres the picture; in the example above it is moved down (1920 - 540) / 2 = 690.
        matrix.postTranslate((viewW - bounds.width() * scale) / 2, (viewH - bounds.height() * scale) / 2);
        return matrix;
    }
}
