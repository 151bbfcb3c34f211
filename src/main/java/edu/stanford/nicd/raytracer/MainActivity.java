package edu.stanford.nicd.raytracer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the scene and tracks the fingers on its shapes through TouchHandler.
 */
public class MainActivity extends Activity {
    static Scene scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = new Scene();
        SceneView view = new SceneView(this, scene);
        view.setOnTouchListener(new TouchHandler(this));
        setContentView(view);
    }

    /**
     * Traces the ray from the screen point (x, y) straight into the scene and returns the index of
     * the nearest sphere it hits, or -1 when it hits none.
     */
    static int TraceTouch(float x, float y) {
        int nearest = -1;
        double nearestDepth = Double.MAX_VALUE;
        for (int i = 0; i < scene.spheres.length; i++) {
            float[] sphere = scene.spheres[i];
            double dx = x - sphere[0], dy = y - sphere[1];
            double inside = sphere[3] * sphere[3] - dx * dx - dy * dy;
            if (inside < 0) {
                continue;
            }
            // The ray enters the sphere at its centre depth less the half chord.
            double depth = sphere[2] - Math.sqrt(inside);
            if (depth < nearestDepth) {
                nearestDepth = depth;
                nearest = i;
            }
        }
        return nearest;
    }
}
