/*
 * Models that derive page locks for each mapped field from the parent rule designer view.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.form.IFormView;

/**
 * 字段映射按字段的锁定
 */
public interface FieldMappingLockExtControlModel extends IExtControlModel {

    PageLockModel getPageLocksFromField(IFormView parentFormView);
}
