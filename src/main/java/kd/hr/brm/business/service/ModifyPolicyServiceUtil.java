/*
 * Applies modify requests to policies loaded by id. Unlike the add path, a missing policy or a
 * name held by another policy throws KDBizException, and resultObj is not written. fillPolicy only
 * changes name and status on the object. modifyDecisionSet deletes the policy's runtime rows
 * before refilling rules and writing new rows. modifyDecisionTable deletes the policy's tables and
 * saves those in the request. The batch forms pair each request map with a loaded policy through
 * matchPolicy.
 */
package kd.hr.brm.business.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 修改策略的处理
 */
public class ModifyPolicyServiceUtil {

    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy_edit");

    private static final HRBaseServiceHelper RUNTIME_RULE_HELPER = new HRBaseServiceHelper("brm_ruleruntime");

    public static void fillPolicy(DynamicObject policyDy, Map<String, Object> policyMap, Map<String, Object> resultObj) {
        if (policyDy == null) {
            throw new KDBizException(ResManager.loadKDString("修改策略失败，策略不存在。", "ModifyPolicyServiceUtil_0", "hrmp-brm-business"));
        }
        Object name = policyMap.get("name");
        // A policy keeping its own name passes, because only records with a different id count.
        // For example, renaming P1 while P2 holds another name gives no conflict.
        boolean nameTaken = Arrays.stream(POLICY_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("name", "=", name)}))
            .anyMatch(sameNameDy -> sameNameDy.getLong("id") != policyDy.getLong("id"));
        if (nameTaken) {
            throw new KDBizException(ResManager.loadKDString("修改策略失败，策略名称已存在：", "ModifyPolicyServiceUtil_1", "hrmp-brm-business") + name);
        }
        policyDy.set("name", name);
        // Number and scene are left unchanged; only name and status are taken from the request.
        policyDy.set("status", policyMap.get("status"));
    }

    // 规则分录换成参数中的规则，运行时规则随之替换
    public static void modifyDecisionSet(DynamicObject policyDy, Map<String, Object> policyMap, Map<String, Object> resultObj) {
        // The old runtime rows are deleted first, so rows for replaced rules do not remain next to
        // the new ones.
        RUNTIME_RULE_HELPER.deleteByFilter(new QFilter[]{new QFilter("policyid", "=", policyDy.getLong("id"))});
        AddPolicyServiceUtil.fillRules(policyDy, policyMap);
        // Uses the scene number as the knowledge-base key, the same key the add path uses.
        AddPolicyServiceUtil.saveDecisionSet(policyDy.getString("scene.number"), Collections.singletonList(policyDy));
    }

    public static void modifyDecisionTable(Map<String, Object> policyMap, Map<String, Object> resultObj) {
        // The id must be a Long; an Integer in the map throws ClassCastException. "decisionTables"
        // must also be present.
        Long policyId = (Long) policyMap.get("id");
        DecisionTableService.deleteByPolicyId(Collections.singletonList(policyId));
        AddPolicyServiceUtil.saveDecisionTable(policyId, policyMap);
    }

    public static void batchFillPolicy(DynamicObject[] policyCol, List<Map<String, Object>> policyMapList, Map<String, Object> resultObj) {
        // A map whose id matches no loaded policy passes null and throws, which stops the batch;
        // maps before it have already been applied to their objects.
        policyMapList.forEach(policyMap -> fillPolicy(matchPolicy(policyCol, policyMap), policyMap, resultObj));
    }

    public static void batchModifyDecisionSet(DynamicObject[] policyCol, List<Map<String, Object>> policyMapList, Map<String, Object> resultObj) {
        policyMapList.forEach(policyMap -> modifyDecisionSet(matchPolicy(policyCol, policyMap), policyMap, resultObj));
    }

    public static void batchModifyDecisionTable(List<Map<String, Object>> policyMapList, Map<String, Object> resultObj) {
        policyMapList.forEach(policyMap -> modifyDecisionTable(policyMap, resultObj));
    }

    // 按id找到参数对应的已加载策略
    private static DynamicObject matchPolicy(DynamicObject[] policyCol, Map<String, Object> policyMap) {
        // equals needs a Long id in the map. Integer 5 does not equal Long 5, so that map finds
        // nothing and gets null. A map without "id" throws NullPointerException.
        return Arrays.stream(policyCol).filter(policyDy -> policyMap.get("id").equals(policyDy.getLong("id")))
            .findFirst().orElse(null);
    }
}
