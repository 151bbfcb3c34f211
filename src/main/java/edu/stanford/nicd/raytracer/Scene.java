package edu.stanford.nicd.raytracer;

import java.util.ArrayList;
import java.util.List;

/**
 * The shapes that a touch can hit and the fingers that hold them. Each shape is a sphere
 * {x, y, z, radius} in screen pixels, z being its depth behind the screen; they are listed from
 * the farthest to the nearest.
 */
public class Scene {
    final float[][] spheres = {
            {110, 150, 400, 80},
            {100, 340, 350, 55},
            {190, 220, 300, 70},
    };
    final List<TouchPointer> pointers = new ArrayList<>();
}
