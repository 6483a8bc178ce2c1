/*
 * Draws a radio button as a color swatch: a filled inner circle inside a stroked outer ring, or a
 * circle-clipped checkerboard when the color is 0. Checking or unchecking runs a 200 ms animator
 * that moves animatedFraction between 0 and 1, and each update redraws both circles at the new
 * size. Colors come from the image_color and image_stroke_color attributes or from setColor. One
 * Paint is shared by every drawing step, so each step sets its own style, width and color before
 * drawing.
 */
package com.garlara.baselib.editor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RadioButton;

import com.garlara.baselib.R;

public class ColorRadio extends RadioButton implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Color value 0, which is fully transparent black, selects the checkerboard instead of a
     * filled circle.
     */
    public static final int TRANSPARENT_COLOR = 0;
    private int color = -1;
    private int strokeColor = -1;
    private float animatedFraction=0F;
    private final Paint paint =new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * At fraction 0 both circles are 70% of the radius; at fraction 1 the inner circle is 75% and
     * the outer ring 90%.
     */
    private final static float INNER_SCALE_BASE = 0.7F;
    private final static float OUTER_SCALE_LIMIT = 0.9F;
    private final static float INNER_SCALE_LIMIT = 0.75F;
    public ColorRadio(Context context) {
        this(context,null,0);
    }

    public ColorRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context,attrs,0);
    }

    public ColorRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context,attrs,defStyleAttr);
    }

    private void drawTransparentPattern(Canvas canvas,float centerX,float centerY ,float radius){
        // draws a black and white checkerboard to stand for the transparent color
        final float canvasRadius = getOuterRadius(radius);
        // Five bands of width offset span the 2*canvasRadius square. For example, canvasRadius 35
        // gives offset 14: rows centred at startY+7, +21, … each hold five 14-px dashes
        // alternating white and black.
        float offset = canvasRadius*2/5;
        paint.setStrokeWidth(offset);
        final float startX= centerX-canvasRadius,startY= centerY-canvasRadius;
        int count = 5;
        for(int i = 0 ;i < count ;i++){
            float nowY = startY + (i+0.5F)*offset;
            for(int j = 0;j < count ;j++){
                float nowX = startX + j*offset;
                paint.setColor(((i+j)%2==0)?Color.WHITE:Color.BLACK);
                canvas.drawLine(nowX,nowY,nowX+offset,nowY,paint);

            }
        }
        // clear everything outside the circle
        paint.setStyle(Paint.Style.STROKE);
        // A stroke as wide as centerX, centred at radius canvasRadius+centerX/2, covers the band
        // from canvasRadius out to canvasRadius+centerX. This erases the square's corners outside
        // the circle.
        paint.setStrokeWidth(centerX);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(centerX,centerY,canvasRadius+centerX/2,paint);
        // Leaves the paint in SRC mode with width 5 for the ring that draw() adds afterwards.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setStrokeWidth(5);
    }

    private float getInnerRadius(float radius){
        // Example: at fraction 0.5 the scale is 0.725, so a radius of 40 gives an inner circle of
        // 29.
        float scale = INNER_SCALE_BASE+animatedFraction*(INNER_SCALE_LIMIT-INNER_SCALE_BASE);
        return radius * scale;
    }
    private float getOuterRadius(float radius){
        // Example: at fraction 0.5 the scale is 0.8, so a radius of 40 gives a ring of 32.
        float scale = INNER_SCALE_BASE +  animatedFraction*(OUTER_SCALE_LIMIT- INNER_SCALE_BASE);
        return radius * scale;
    }

    private void initFromAttributes(Context context,AttributeSet attrs,int defStyleAttr){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRadio);
        // A missing attribute leaves opaque white.
        this.color = a.getColor(R.styleable.ColorRadio_image_color,Color.WHITE);
        this.strokeColor=a.getColor(R.styleable.ColorRadio_image_stroke_color,Color.WHITE);
        a.recycle();

        // Removes the standard radio indicator, so only the circles drawn in draw() are visible.
        setButtonDrawable(null);
        paint.setColor(this.color);
        paint.setStrokeWidth(5F);
        // Renders into the view's own software layer, so the CLEAR pass in drawTransparentPattern
        // erases only this view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE,null);
    }

    private ValueAnimator getAnimator(){
        // Created lazily and reused, so reverse() plays back from wherever the current run has
        // reached.
        if(animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(this);
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        return animator;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final float centerX=getWidth()/2f,centerY=getHeight()/2f;//圆心
        // Half the shorter side, so the circles fit a non-square view.
        final float radius = Math.min(centerX,centerY);
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        if(color==TRANSPARENT_COLOR){
            drawTransparentPattern(canvas,centerX,centerY,radius);
        }else {
            paint.setStrokeWidth(5);
            paint.setColor(this.color);
            canvas.drawCircle(centerX, centerY, getInnerRadius(radius), paint);//内圈
        }
        paint.setColor(this.strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX,centerY,getOuterRadius(radius),paint);//外圈
        canvas.restore();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Values run from 0 to 1, as set by ofFloat in getAnimator.
        animatedFraction = (Float)animation.getAnimatedValue();
        this.invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real state change animates; re-checking an already checked button does nothing.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if(changed){
            ValueAnimator animator = getAnimator();
            if(checked){
                animator.start();
            }else{
                // For example, unchecking at fraction 0.6 shrinks the circles from 0.6 back to 0
                // rather than jumping.
                animator.reverse();
            }
        }
    }

    /**
     * Does not invalidate, so the new color appears on the next redraw.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }
}
