package kd.hr.brm.business.web;

/**
 * 规则页面侧的数据帮助类；其类名用作查询的标识
 */
public class RuleServiceHelper {
}
