/*
 * Row-carrying models expose the getter that reads a table row's primary key, used to match the
 * selected rows.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.lang.reflect.Method;

/**
 * 按表格行携带：取行主键的读方法，用于匹配要携带的行
 */
public interface CarryEntryRowExtControlModel extends CarryFieldExtControlModel {

    Method getReadMethodFromEntryPk() throws Exception;
}
