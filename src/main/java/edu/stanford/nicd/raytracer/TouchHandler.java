/*
 * Turns touch events into the list of active pointers held in activity.scene.pointers. A finger
 * going down is hit-tested with MainActivity.TraceTouch and tracked only when it lands on a shape;
 * moves update the tracked positions by pointer id, a lifted finger is removed, and the end or
 * cancel of a gesture clears the list. onTouch returns whether it changed that list, and a false
 * result lets the view handle the event itself.
 */
package edu.stanford.nicd.raytracer;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

class TouchHandler implements View.OnTouchListener {
    final MainActivity activity;
    TouchHandler(MainActivity cactivity) {activity=cactivity;}

    // Index of the tracked pointer with the given id, or -1 if it is not tracked.
    private int findPointerIndex(int pointerId) {
        // Linear search by id, because a finger keeps its pointer id for the whole gesture while
        // its index in each event can shift.
        for (int i=0; i<activity.scene.pointers.size(); i++) {
            if (pointerId == activity.scene.pointers.get(i).pointerId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean didSomething = false;
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                float eventX = event.getX(actionIndex);
                float eventY = event.getY(actionIndex);
                // A return of -1 means the touch missed every shape, so nothing is tracked and the
                // down event reports false.
                int shapeIndex = MainActivity.TraceTouch(eventX, eventY);
                if (shapeIndex !=-1) {
                    TouchPointer pointer = new TouchPointer(Objects.requireNonNull(activity.scene));
                    pointer.pointerId = pointerId;
                    pointer.shapeIndex = shapeIndex;
                    pointer.x = eventX;
                    pointer.y = eventY;
                    activity.scene.pointers.add(pointer);
                    didSomething = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move event carries every finger's position, so each is matched to its tracked
                // pointer by id and fingers that missed a shape are skipped.
                for (actionIndex=0;actionIndex<event.getPointerCount();actionIndex++) {
                    pointerId = event.getPointerId(actionIndex);
                    int i=findPointerIndex(pointerId);
                    if (i!=-1) {
                        TouchPointer pointer = activity.scene.pointers.get(i);
                        pointer.x=event.getX(actionIndex);
                        pointer.y=event.getY(actionIndex);
                    }
                }
                // Reported true even when no tracked pointer matched.
                didSomething = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // pointerId was read at getActionIndex, so it is the finger being lifted; other
                // tracked pointers stay.
                int i=findPointerIndex(pointerId);
                if (i!=-1) {
                    activity.scene.pointers.remove(i);
                    didSomething = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP means the last finger left and CANCEL aborts the gesture, so every tracked
                // pointer is dropped.
                activity.scene.pointers.clear();
                didSomething = true;
                break;

            default:
                Log.e("raytracer","Unhandled touch action "+event.getActionMasked());
        }
        return didSomething;
    }
}
