// Stand-in for the platform: a toolbar; clicking an item goes to its listeners, first as a click that may be cancelled.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** the user clicks an item of the toolbar; false when a listener cancelled the click */
    public boolean clickItem(String itemKey) {
        beginRequest();
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        for (ItemClickListener listener : new ArrayList<>(listeners)) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return false;
        }
        ItemClickEvent event = new ItemClickEvent(this, itemKey);
        for (ItemClickListener listener : new ArrayList<>(listeners)) {
            listener.itemClick(event);
        }
        return true;
    }
}
