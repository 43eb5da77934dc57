/*
 * Holds one version string and, unlike the other responses, no error code.
 */
package h9c.com.json;

public class VersionJson {
    private String version;

    public String getVersion() {
        return version;
    }
}
