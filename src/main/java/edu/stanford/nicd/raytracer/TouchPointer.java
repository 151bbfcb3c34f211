/*
 * Records one finger's pointer id, grabbed shape, position and scene.
 */
package edu.stanford.nicd.raytracer;

public class TouchPointer {
    int pointerId;
    int shapeIndex;
    float x, y;
    final Scene scene;

    public TouchPointer(Scene cscene) {
        scene = cscene;
    }
}
