/*
 * Draws a progress level as a moving wave image cut out by a mask image, and keeps the wave moving
 * while the view is attached to a window. A runnable posted from onAttachedToWindow advances
 * mCurrentPosition every 50 ms and asks for a redraw. onDraw then cuts a slice of the wave bitmap
 * at that offset and scales it to a height set by progress. onSizeChanged has to run before
 * drawing because it builds the rectangles that onDraw fills. setProgress is the only outside
 * input, and a progress of 0 draws nothing.
 */
package com.zc.hsxy.qualitycredit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zc.hsxy.R;

public class WaterWaveProgressView extends View {

    private Bitmap mSrcBitmap;
    private Bitmap mMaskBitmap;
    private Rect mSrcRect,mDestRect;
    private Rect mMaskSrcRect,mMaskDestRect;
    /**
     * Horizontal offset into the wave bitmap where the drawn slice starts; it grows by
     * WAVE_TRANS_SPEED each tick and drops back to 10 once it reaches the bitmap's width, which
     * makes the wave scroll.
     */
    private int mCurrentPosition = 10;
    private int mCenterX;
    private int mTotalWidth;
    private int mTotalHeight;
    private Paint mBitmapPaint;
    private RefreshProgressRunnable mRefreshProgressRunnable;
    private static final int WAVE_TRANS_SPEED = 4;
    private PorterDuffXfermode mPorterDuffXfermode;
    private int progress;

    public WaterWaveProgressView(Context context) {
        this(context,null);
    }

    public WaterWaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WaterWaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initBitmap();
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(progress == 0){
            return;
        }
        // The wave image is picked by range: above 95, above 80 up to 95, below 20, and 20 to 80
        // each use a different drawable.
        if(progress>95){
            mSrcBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.wave_2)).getBitmap();
        }else if(progress > 80){
            mSrcBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.wave_3)).getBitmap();
        }else if(progress < 20){
            mSrcBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.wave_1)).getBitmap();
        }else {
            mSrcBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.wave)).getBitmap();
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Drawing into a separate layer makes the DST_IN step combine only the wave and the mask,
        // not whatever is already on the canvas behind the view.
        int layer = canvas.saveLayer(0,0,mTotalWidth,mTotalHeight,null,Canvas.ALL_SAVE_FLAG);
        mBitmapPaint.setAntiAlias(true);

        /**
         * 先画内容(即上层图),确定图形半径大小.
         *(由于矩形刚好包含原型，故以矩形宽度为基准,这里的矩形刚好包裹原型,左右两侧与底部均距离View 边各10picel像素)
         */
        mSrcRect.set(mCurrentPosition, 0, mCurrentPosition+mCenterX, mTotalHeight);
        // The wave fills upward from 10 px above the bottom, with a height of progress percent of
        // the width less 20. For a 200 by 200 view at progress 50, the top is 200 - 10 -
        // 50*180/100 = 100, giving the rectangle (10, 100, 190, 190).
        mDestRect.set(10,mTotalHeight-10-progress*(mTotalWidth-20)/100,mTotalWidth-10,mTotalHeight-10);
        canvas.drawBitmap(mSrcBitmap, mSrcRect, mDestRect,mBitmapPaint);

        /**
         * (重叠部分保留，即最终效果图的范围是基于这里原型的范围所确定的，由于此处不够直观，特此解释)
         * 这里DST_IN 取两层绘制交集,显示下层
         */
        mBitmapPaint.setXfermode(mPorterDuffXfermode);

        /**
         * 再画上层(底部图)
         */
        canvas.drawBitmap(mMaskBitmap, mMaskSrcRect, mMaskDestRect, mBitmapPaint);

        // 还原Xfermode，不然会影响后面的图像绘制
        mBitmapPaint.setXfermode(null);
        // Restoring the layer draws the masked wave onto the view's canvas in one step.
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh runnable is posted on each attach; onDetachedFromWindow removes it, which stops
        // it rescheduling itself.
        mRefreshProgressRunnable = new RefreshProgressRunnable();
        post(mRefreshProgressRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mRefreshProgressRunnable);
    }


    /**
     * 初始化位图
     */
    private void initBitmap() {
        mSrcBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.wave)).getBitmap();
        mMaskBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.wave_basement)).getBitmap();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setDither(true);
        mBitmapPaint.setFilterBitmap(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;
        mTotalHeight = h;
        mCenterX = mTotalWidth / 2;
        mSrcRect = new Rect();
        mDestRect = new Rect();

        int bitmapWidth = mMaskBitmap.getWidth();
        int bitmapHeight = mMaskBitmap.getHeight();
        mMaskSrcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        // The mask is stretched over the whole view less a 10 px margin on each side, matching the
        // sides and bottom of the wave rectangle so that the two overlap.
        mMaskDestRect = new Rect(10, 10, mTotalWidth-10, mTotalHeight-10);

    }

    private class RefreshProgressRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (WaterWaveProgressView.this) {
                mCurrentPosition += WAVE_TRANS_SPEED;
                // The wrap check uses the width of the wave bitmap chosen at the last draw, so
                // switching images by progress changes where the wrap happens.
                if (mCurrentPosition >= mSrcBitmap.getWidth()) {
                    mCurrentPosition = 10;
                }
                postInvalidate();
                // Re-posting itself with a 50 ms delay keeps the animation running until the
                // callback is removed.
                postDelayed(this, 50);
            }
        }
    }

    /**
     * The value is used as a percentage in onDraw, so 100 fills the full inner height of a square
     * view; invalidate redraws with the new level and image.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
