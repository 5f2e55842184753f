package com.solnedex.countrysidexjds.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture preview; while a picture uploads it shows the percentage sent over the picture.
 */
public class ProgressImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(48);
    }

    /**
     * 0..100; 0 shows no progress. Called from the upload thread, hence postInvalidate.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A progress of 0 or below draws only the picture.
        if (progress > 0) {
            // 0x80000000 is half-transparent black; it darkens the picture so the white percentage
            // can be read.
            canvas.drawColor(0x80000000);
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
