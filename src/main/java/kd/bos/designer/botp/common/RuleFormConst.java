package kd.bos.designer.botp.common;

/**
 * 单据转换规则设计界面的常量；设计界面及其扩展管控模型实现本接口。
 */
public interface RuleFormConst {
}
