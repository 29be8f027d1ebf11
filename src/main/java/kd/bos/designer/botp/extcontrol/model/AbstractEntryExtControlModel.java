/*
 * Turns the primary-key arrays from the multi-select lookups into sets for the entry-row lock and
 * carry contracts, and reports no entry primary-key read method.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;

public abstract class AbstractEntryExtControlModel extends AbstractFieldExtControlModel
        implements LockEntryExtControlModel, CarryEntryRowExtControlModel {

    @Override
    public Set<String> getPkIdsFromEntryRow(final IFormView parentFormView) {
        // Collecting into a set drops duplicate ids and the array's order, so callers get each id
        // once.
        return Arrays.stream(getPkIdsFromMultiSelect(parentFormView))
                .collect(Collectors.toSet());
    }

    @Override
    public Set<String> getNoDelPkIdsFromEntryRow(final IFormView parentFormView) {
        // Same conversion as above, applied to the ids that must not be deleted.
        return Arrays.stream(getNoDelPkIdsFromMultiSelect(parentFormView))
                .collect(Collectors.toSet());
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        // Returning null means there is no reflective read method for the entry primary key.
        return null;
    }

}
