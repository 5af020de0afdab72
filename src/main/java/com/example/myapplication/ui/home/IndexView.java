/*
 * Splits the view's height into 26 equal bands: onDraw centers each letter in its band, and
 * onTouchEvent maps a touch's y back to the same band. touchIndex holds the band last reported, so
 * the listener hears only changes, and it is cleared when the gesture ends.
 */
package com.example.myapplication.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letters A to Z down its height. Touching a letter, or moving onto another one, tells the
 * listener that letter, once per change.
 */
public class IndexView extends View {

    private static final int COUNT = 26;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchIndex = -1;
    private OnIndexChangeListener onIndexChangeListener;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnIndexChangeListener(OnIndexChangeListener onIndexChangeListener) {
        this.onIndexChangeListener = onIndexChangeListener;
    }

    private static String word(int index) {
        return String.valueOf((char) ('A' + index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) COUNT;
        for (int i = 0; i < COUNT; i++) {
            // The baseline sits half a text size below the band's middle: band height 20 and text
            // size 12 give 20*i + 16.
            canvas.drawText(word(i), getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // E.g. height 520 and y 250 give (int)(12.5) = 12, the letter M; a y past the
                // bottom edge gives 26 or more and is skipped.
                int index = (int) (event.getY() / getHeight() * COUNT);
                if (index >= 0 && index < COUNT && index != touchIndex) {
                    touchIndex = index;
                    if (onIndexChangeListener != null) {
                        onIndexChangeListener.onIndexChange(word(index));
                    }
                }
                break;
            default:
                // UP, CANCEL and other actions clear it, so touching the same letter again reports
                // it anew.
                touchIndex = -1;
                break;
        }
        return true;
    }

    public interface OnIndexChangeListener {
        void onIndexChange(String word);
    }
}
