package app.list.data.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: an app with the boost strength 0 to 3 stored under its package name.
 */
public class AppItem {
    public Drawable icon;
    public String label;
    public int strength;
    public String packageName;

    public AppItem(Drawable icon, String label, int strength, String packageName) {
        this.icon = icon;
        this.label = label;
        this.strength = strength;
        this.packageName = packageName;
    }

    public void toStrength0() {
        strength = 0;
    }

    public void toStrength1() {
        strength = 1;
    }

    public void toStrength2() {
        strength = 2;
    }

    public void toStrength3() {
        strength = 3;
    }
}
