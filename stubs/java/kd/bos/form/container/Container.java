// Stand-in for the platform: a container of a form, the controls it holds, and those plug-ins add and delete at run time (as their metadata maps).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();
    private final List<Map<String, Object>> addedControls = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> controls) {
        addedControls.addAll(controls);
    }

    public void deleteControls(String... keys) {
        List<String> deleted = Arrays.asList(keys);
        addedControls.removeIf(item -> deleted.contains(item.get("key")));
    }

    /** the controls added at run time */
    public List<Map<String, Object>> getAddedControls() {
        return addedControls;
    }
}
