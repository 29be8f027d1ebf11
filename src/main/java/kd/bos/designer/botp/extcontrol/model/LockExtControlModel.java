/*
 * Applies lock models built by the implementer to a form view, locking or unlocking fields and
 * entry-grid rows, and picks out models that need no-link or button-tip handling. Each default
 * method calls buildLockModels again rather than caching, so implementers must return consistent
 * models for the same view. Type 0 models lock header fields, and type 1 models lock rows of an
 * entry grid.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.util.List;
import java.util.Optional;

import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

public interface LockExtControlModel extends IExtControlModel {

    List<PageLockModel> buildLockModels(IFormView parentFormView);

    /**
     * Models with a type other than 0 or 1, or with no fields or rows, are skipped silently.
     */
    default void extendLock(final IFormView parentFormView) {
        final List<PageLockModel> pageLocks = buildLockModels(parentFormView);
        for(PageLockModel pageLock : pageLocks) {
            if(pageLock.getType() == 0 && pageLock.getLockFields() != null && pageLock.getLockFields().length > 0) {
                parentFormView.setEnable(false, pageLock.getLockFields());
            } else if(pageLock.getType() == 1 && CollectionUtils.isNotEmpty(pageLock.getLockRows())) {
                // The control named by the entry grid number must be an EntryGrid, or the cast
                // throws ClassCastException.
                final EntryGrid grid = (EntryGrid) parentFormView.getControl(pageLock.getEntryGridNumber());
                // The boxed row indexes are unboxed into an int array as setRowLock requires.
                grid.setRowLock(true, ArrayUtils.toPrimitive(pageLock.getLockRowsArr()));
            }
        }
    }

    /**
     * Mirrors extendLock with enable set to true and row lock set to false, so both must see the
     * same models to undo each other.
     */
    default void extendUnlock(final IFormView parentFormView) {
        final List<PageLockModel> pageLocks = buildLockModels(parentFormView);
        for(PageLockModel pageLock : pageLocks) {
            if(pageLock.getType() == 0 && pageLock.getLockFields() != null && pageLock.getLockFields().length > 0) {
                parentFormView.setEnable(true, pageLock.getLockFields());
            } else if(pageLock.getType() == 1 && CollectionUtils.isNotEmpty(pageLock.getLockRows())) {
                final EntryGrid grid = (EntryGrid) parentFormView.getControl(pageLock.getEntryGridNumber());
                grid.setRowLock(false, ArrayUtils.toPrimitive(pageLock.getLockRowsArr()));
            }
        }
    }

    /**
     * Only the first matching row model is returned, so later ones with no-link numbers are
     * ignored.
     */
    default Optional<PageLockModel> extendNoLink(final IFormView parentFormView) {
        final List<PageLockModel> pageLocks = buildLockModels(parentFormView);
        for(PageLockModel pageLock : pageLocks) {
            if(pageLock.getType() == 1 && CollectionUtils.isNotEmpty(pageLock.getLockRows())
                    && CollectionUtils.isNotEmpty(pageLock.getNoLinkNums())) {
                return Optional.of(pageLock);
            }
        }
        return Optional.empty();
    }

    default Optional<PageLockModel> extendButtonTip(final IFormView parentFormView) {
        final List<PageLockModel> pageLocks = buildLockModels(parentFormView);
        for(PageLockModel pageLock : pageLocks) {
            // Deleted rows count here as well as locked rows, unlike in extendNoLink.
            if(pageLock.getType() == 1
                    && (CollectionUtils.isNotEmpty(pageLock.getLockRows()) || CollectionUtils.isNotEmpty(pageLock.getDelRows()))
                    && MapUtils.isNotEmpty(pageLock.getButtonForLockRows())) {
                return Optional.of(pageLock);
            }
        }
        return Optional.empty();
    }

}
