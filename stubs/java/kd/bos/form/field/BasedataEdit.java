// Stand-in for the platform: the editor of a basedata field: its F7 opens the list of the basedata entity.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** the user clicks the F7 button of the field in a row: the list opens unless a listener cancels it */
    public ListView openF7(int row) {
        ListShowParameter parameter = new ListShowParameter();
        beginRequest();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(getProperty() instanceof MulBasedataProp ? ((MulBasedataProp) getProperty()).getBaseEntityId()
                : ((BasedataProp) getProperty()).getBaseEntityId());
        parameter.setLookUp(true);
        parameter.setMultiSelect(getProperty() instanceof MulBasedataProp);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, getProperty(), row, "click", parameter);
        for (BeforeF7SelectListener listener : beforeF7SelectListeners) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        ListView list = (ListView) ((FormView) getView()).openChild(parameter);
        list.setF7Target(this, row);
        return list;
    }

    /** the F7 list returned the chosen ids */
    public void f7Returned(Object[] pks, int row) {
        Object value = getProperty() instanceof MulBasedataProp ? pks : (pks.length == 0 ? null : pks[0]);
        getView().getModel().setValue(getKey(), value, row);
    }
}
