/*
 * Sends cache refresh messages through RuleEngineMQ, carrying either a scene number or a policy id
 * converted to a string; a null id is sent as "null".
 */
package kd.hr.brm.business.service;

import kd.bos.ext.hr.ruleengine.RuleEngineMQ;

/**
 * 通知规则引擎刷新缓存
 */
public class RuleEngineCacheService {

    public static void updatePolicyCache(String sceneNumber) {
        RuleEngineMQ.send("updatePolicyCache", sceneNumber);
    }

    public static void updateTargetRefCache(Long policyId) {
        RuleEngineMQ.send("updateTargetRefCache", String.valueOf(policyId));
    }
}
