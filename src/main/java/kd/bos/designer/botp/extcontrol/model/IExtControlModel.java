/*
 * Root of every extension control model; its enum value identifies the model type.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;

/**
 * 扩展管控模型：每个模型管控规则设计界面的一块配置
 */
public interface IExtControlModel {

    ExtControlModelEnum getModelEnum();
}
