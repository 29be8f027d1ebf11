package kd.bos.designer.botp.common;

/**
 * 反写规则设计界面的常量；反写规则的扩展管控模型实现本接口。
 */
public interface WBRuleFormConst {
}
