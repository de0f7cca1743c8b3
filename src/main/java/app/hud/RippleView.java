/*
 * Draws nine filled circles from the parallel circleX, circleY and circleRadius arrays, each with
 * a smaller, darker circle offset down and to the right, all faded by alpha. The arrays and alpha
 * are public fields that onDraw reads on every frame. An alpha of 0.01 or less draws nothing.
 */
package app.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.nvidia.devtech.NvEventQueueActivity;

public final class RippleView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float[] circleX = new float[9];
    public final float[] circleY = new float[9];
    public final float[] circleRadius = new float[9];
    public float alpha = 0f;

    public RippleView(NvEventQueueActivity activity) {
        super(activity);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alpha <= 0.01f) return;
        for (int i = 0; i < circleX.length; i++) {
            // alpha scales each colour's alpha channel. At alpha 0.5 the outer circle gets 85 and
            // the inner circle 45.
            paint.setColor(Color.argb((int) (170 * alpha), 140, 8, 8));
            canvas.drawCircle(circleX[i], circleY[i], circleRadius[i], paint);
            paint.setColor(Color.argb((int) (90 * alpha), 70, 0, 0));
            // The inner circle is offset by 25% of the radius horizontally and 20% vertically, and
            // has 45% of the outer radius.
            canvas.drawCircle(circleX[i] + circleRadius[i] * 0.25f,
                    circleY[i] + circleRadius[i] * 0.2f,
                    circleRadius[i] * 0.45f, paint);
        }
    }
}
