// Stand-in for the platform: the design of a flex panel and the controls in it; createControl gives its run-time metadata.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class FlexPanelAp extends ControlAp<Container> {
    private final List<ControlAp<?>> items = new ArrayList<>();
    private LocaleString width;
    private LocaleString height;
    private Style style;
    private String alignItems;
    private String justifyContent;
    private String overflow;
    private boolean wrap;
    private int grow;
    private int shrink;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    @Override
    public Map<String, Object> createControl() {
        // In this stub the width, height, style, alignment, overflow, wrap, grow and shrink set
        // above are never written into the map, so only the id, key, name and child items come
        // out; the platform's flex panel also puts its layout settings into the run-time metadata.
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> runtimeItems = new ArrayList<>();
        for (ControlAp<?> item : items) {
            runtimeItems.add(item.createControl());
        }
        control.put("items", runtimeItems);
        return control;
    }
}
