/*
 * Holds an application name with major and minor version numbers, all fixed at construction.
 */
package service.info;

public class VersionInfo {
    private String name;
    private int major;
    private int minor;

    /**
     * Both numbers default to zero, so the version string reads "0.0".
     */
    public VersionInfo(String appName) {
        name = appName;
        major = 0;
        minor = 0;
    }

    public VersionInfo(String appName, int aMajor, int aMinor) {
        name = appName;
        major = aMajor;
        minor = aMinor;
    }

    public int getMajor() {
        return major;
    }

    public String getName() {
        return name;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * With major 2 and minor 7 this returns "2.7"; the name is left out.
     */
    public String getVersionString() {
        return getMajor() + "." + getMinor();
    }
}
