/*
 * Sends updateRules with the knowledge-base key and the rule-id JSON joined by one space, and
 * sends updateTargets with its JSON unchanged.
 */
package kd.hr.brm.business.util;

import kd.bos.ext.hr.ruleengine.RuleEngineMQ;

/**
 * 通知规则引擎重新加载规则和目标
 */
public class MessageUtil {

    public static void updateRules(String kbaseKey, String ruleIdsJson) {
        RuleEngineMQ.send("updateRules", kbaseKey + " " + ruleIdsJson);
    }

    public static void updateTargets(String targetIdMapJson) {
        RuleEngineMQ.send("updateTargets", targetIdMapJson);
    }
}
