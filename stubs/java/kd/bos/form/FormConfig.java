// Stand-in for the platform: the configuration of a form.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;
import java.util.ArrayList;
import java.util.List;

public class FormConfig {
    private final LocaleString caption;

    public FormConfig(LocaleString caption) {
        this.caption = caption;
    }

    public LocaleString getCaption() {
        return caption;
    }

    private final List<Plugin> plugins = new ArrayList<>();

    /** the plug-ins the form's definition registers */
    public List<Plugin> getPlugins() {
        return plugins;
    }

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
