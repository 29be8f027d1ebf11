// Stand-in for the platform: the design of a flex panel and the controls in it; createControl gives its run-time metadata.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Container> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> runtimeItems = new ArrayList<>();
        for (ControlAp<?> item : items) {
            runtimeItems.add(item.createControl());
        }
        control.put("items", runtimeItems);
        return control;
    }
}
