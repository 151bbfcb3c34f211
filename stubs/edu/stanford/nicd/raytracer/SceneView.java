// Stand-in for the raytracer's renderer, which is not rebuilt: it draws each sphere of the scene as
// a flat disc where it lies, from the farthest to the nearest, and a sphere that a finger holds at
// that finger's place, so that a drag shows.
package edu.stanford.nicd.raytracer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class SceneView extends View {
    static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};
    final Scene scene;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SceneView(Context context, Scene scene) {
        super(context);
        this.scene = scene;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        invalidate();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < scene.spheres.length; i++) {
            float x = scene.spheres[i][0], y = scene.spheres[i][1];
            for (TouchPointer pointer : scene.pointers) {
                if (pointer.shapeIndex == i) {
                    x = pointer.x;
                    y = pointer.y;
                }
            }
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawCircle(x, y, scene.spheres[i][3], paint);
        }
    }
}
