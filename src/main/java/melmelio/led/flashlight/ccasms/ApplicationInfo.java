package melmelio.led.flashlight.ccasms;

import java.util.Objects;

/**
 * A chosen app as ManageAppActivity saves it with Gson and SharePreferenceUtils.getAppList()
 * reads it back. Two are equal when their package names are, so a list's contains() and remove()
 * match by package name.
 */
public class ApplicationInfo {

    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApplicationInfo)) {
            return false;
        }
        // Objects.equals counts two null package names as equal.
        return Objects.equals(packageName, ((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals, so hash-based sets and maps also match by package name.
        return Objects.hashCode(packageName);
    }
}
