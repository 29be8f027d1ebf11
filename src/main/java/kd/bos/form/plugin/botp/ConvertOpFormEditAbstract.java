package kd.bos.form.plugin.botp;

import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 转换操作界面插件的基类：持有平台下推、选单传入的转换操作参数
 */
public abstract class ConvertOpFormEditAbstract extends AbstractFormPlugin {

    /**
     * 转换操作参数（自定义参数opparam反序列化而来）
     */
    protected ConvertOpParameter opParameter;
}
