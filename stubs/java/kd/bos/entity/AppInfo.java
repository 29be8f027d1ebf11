// Stand-in for the platform: an application: its id.
package kd.bos.entity;

public class AppInfo {
    private String id;

    public String getId() {
        return id;
    }
}
