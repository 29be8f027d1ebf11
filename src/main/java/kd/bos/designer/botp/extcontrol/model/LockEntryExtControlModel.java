/*
 * Adds to lock models a default method that maps primary-key ids to 0-based row indices of an
 * entry grid. Implementers provide two id sets, one for locked rows and one for rows that must not
 * be deleted, and getNoDelRow selects between them.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;

import org.apache.commons.collections4.CollectionUtils;

public interface LockEntryExtControlModel extends LockExtControlModel {

    /**
     * Field values are compared through String.valueOf, so a numeric id 1001 matches the string
     * 1001, and a null field becomes the text null.
     */
    default Set<Integer> matchEntryRow(final IFormView parentFormView, final String entryKey, final String pkFieldKey,
                                       final Boolean getNoDelRow) {
        Set<String> pkIds  = new HashSet<>(16);
        if(!getNoDelRow) {
            pkIds = getPkIdsFromEntryRow(parentFormView);
        } else {
            pkIds = getNoDelPkIdsFromEntryRow(parentFormView);
        }
        final Set<String> finalPkIds = pkIds;
        final Function<DynamicObject, Boolean> matchFunction = dynamicObject -> finalPkIds.contains(
                String.valueOf(dynamicObject.get(pkFieldKey)));
        final DynamicObjectCollection entryEntity = parentFormView.getModel().getEntryEntity(entryKey);
        // A null or empty entry yields an empty set.
        if(CollectionUtils.isEmpty(entryEntity)) {
            return new HashSet<>(1);
        }
        // seq is 1-based, so a matching row with seq 1 is returned as index 0.
        return entryEntity.stream()
                .filter(matchFunction::apply)
                .map(dynamicObject -> (Integer) dynamicObject.get("seq") - 1)
                .collect(Collectors.toSet());
    }

    Set<String> getPkIdsFromEntryRow(final IFormView parentFormView);

    Set<String> getNoDelPkIdsFromEntryRow(final IFormView parentFormView);
}
