package melmelio.led.flashlight.ccasms;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: label, icon, package name and whether the user chose the app.
 */
public class ApplicationInfoToShow {

    private String name;
    /**
     * null until setIcon is called.
     */
    private Drawable icon;
    private String packageName;
    /**
     * false until setSelected; the constructor never sets it.
     */
    private boolean selected;

    public ApplicationInfoToShow(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * What is saved for a chosen row; only the package name, since a Drawable cannot go to JSON.
     */
    public ApplicationInfo toApplicationInfo() {
        // A new object on each call, holding only the package name.
        return new ApplicationInfo(packageName);
    }
}
