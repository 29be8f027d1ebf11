// Stand-in for the platform: a container whose controls plug-ins add and delete at run time (as their metadata maps).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public void addControls(List<Map<String, Object>> controls) {
        items.addAll(controls);
    }

    public void deleteControls(String... keys) {
        List<String> deleted = Arrays.asList(keys);
        items.removeIf(item -> deleted.contains(item.get("key")));
    }

    /** the controls added at run time */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
