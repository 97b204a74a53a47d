/*
 * Deletes the runtime rule rows whose ruledesignid is in the given set. Only then does it send
 * deleteRules, with the app number, scene number and the JSON of the ids separated by spaces.
 */
package kd.hr.brm.business.util;

import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.RuleEngineMQ;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 运行时规则工具
 */
public class RunTimeRuleUtil {

    // 删除规则的运行时数据，并通知规则引擎删除
    public static void delRuntimeRuleAndBroadcast(Set<Long> ruleIds, String appNumber, String sceneNumber) {
        new HRBaseServiceHelper("brm_ruleruntime").deleteByFilter(new QFilter[]{new QFilter("ruledesignid", "in", ruleIds)});
        RuleEngineMQ.send("deleteRules", appNumber + " " + sceneNumber + " " + SerializationUtils.toJsonString(ruleIds));
    }
}
