/*
 * Models that supply the page locks for the extend, copy and inherit actions, taken from the
 * parent designer view.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.form.IFormView;

/**
 * 规则的扩展、复制、继承按钮的锁定
 */
public interface BuildRuleLockExtControlModel extends IExtControlModel {

    PageLockModel getPageLocksForBuildRule(IFormView parentFormView);
}
