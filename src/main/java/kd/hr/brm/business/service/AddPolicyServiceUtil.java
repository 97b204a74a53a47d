/*
 * Turns policy request maps into unsaved policy records and writes the rows that hang off a saved
 * policy. generatePolicyDy checks the scene, then the required number and name, then duplicates,
 * and stops at the first failure. A failure merges an error map into resultObj and returns null
 * instead of throwing. fillRules replaces a policy's rule entries. saveDecisionSet writes one
 * runtime-rule row per rule entry. saveDecisionTable(Map) finds the policy by its stored number,
 * so it can only run after the policy has been saved.
 */
package kd.hr.brm.business.service;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 新增策略的处理
 */
public class AddPolicyServiceUtil {

    /**
     * Entity helpers shared by every static method here; fillRules also creates each rule entry
     * object through POLICY_HELPER.
     */
    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy_edit");

    private static final HRBaseServiceHelper RUNTIME_RULE_HELPER = new HRBaseServiceHelper("brm_ruleruntime");

    private static final HRBaseServiceHelper DECISION_TABLE_HELPER = new HRBaseServiceHelper("brm_decision_tables");

    /**
     * SceneService.queryOne matches a Number by id and anything else by number. On a miss,
     * resultCode 500 and the message are merged into resultObj and null is still returned, so
     * every caller must check for null.
     */
    public static DynamicObject querySceneDy(Map<String, Object> policyMap, Map<String, Object> resultObj) {
        DynamicObject sceneDy = SceneService.queryOne(policyMap.get("scene"));
        if (sceneDy == null) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(ResManager.loadKDString(
                "策略参数错误，场景为空或不存在。", "AddPolicyServiceUtil_0", "hrmp-brm-business")));
        }
        return sceneDy;
    }

    public static DynamicObject generatePolicyDy(Map<String, Object> policyMap, Map<String, Object> resultObj) {
        DynamicObject sceneDy = querySceneDy(policyMap, resultObj);
        if (sceneDy == null) {
            return null;
        }
        // The values are cast to String, so a non-String number or name throws ClassCastException
        // instead of producing an error result.
        if (HRStringUtils.isEmpty((String) policyMap.get("number")) || HRStringUtils.isEmpty((String) policyMap.get("name"))) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(ResManager.loadKDString(
                "策略参数错误，策略编码和名称为必填项。", "AddPolicyServiceUtil_1", "hrmp-brm-business")));
            return null;
        }
        // Only this one map is checked, so the check in practice compares it against stored
        // policies with the same number or name.
        if (!CommonPolicyServiceUtil.validateDupNumberAndName(Collections.singletonList(policyMap), resultObj)) {
            return null;
        }
        DynamicObject policyDy = POLICY_HELPER.generateEmptyDynamicObject();
        policyDy.set("number", policyMap.get("number"));
        policyDy.set("name", policyMap.get("name"));
        policyDy.set("status", policyMap.get("status"));
        policyDy.set("scene", sceneDy);
        // The policy takes its bizappid from the scene it was resolved to.
        policyDy.set("bizappid", sceneDy.get("bizappid"));
        fillRules(policyDy, policyMap);
        return policyDy;
    }

    /**
     * Returns null at the first map that fails and drops the policies already built; resultObj
     * then holds that map's error. Each map is duplicate-checked on its own, so two maps in the
     * same list are not compared with each other here.
     */
    public static DynamicObjectCollection generatePolicyCol(List<Map<String, Object>> policyMapList, Map<String, Object> resultObj) {
        DynamicObjectCollection policyCol = new DynamicObjectCollection();
        for (Map<String, Object> policyMap : policyMapList) {
            DynamicObject policyDy = generatePolicyDy(policyMap, resultObj);
            if (policyDy == null) {
                return null;
            }
            policyCol.add(policyDy);
        }
        return policyCol;
    }

    // 规则分录换成参数中的规则，每条规则一个新id
    @SuppressWarnings("unchecked")
    static void fillRules(DynamicObject policyDy, Map<String, Object> policyMap) {
        DynamicObjectCollection ruleCol = policyDy.getDynamicObjectCollection("entryrulelist");
        // Clearing first makes the request's rules replace the entries instead of adding to them;
        // a map without "rules" leaves the policy with no rules.
        ruleCol.clear();
        for (Map<String, Object> ruleMap : (List<Map<String, Object>>) policyMap.getOrDefault("rules", Collections.emptyList())) {
            DynamicObject ruleDy = POLICY_HELPER.generateEmptyDynamicObject();
            ruleDy.set("number", ruleMap.get("number"));
            // Condition and result are stored as the maps given, e.g. {days="> 3"} and
            // {approver=manager}; SceneParamRefTool later reads their keys.
            ruleDy.set("condition", ruleMap.get("condition"));
            ruleDy.set("result", ruleMap.get("result"));
            ruleCol.add(ruleDy);
        }
    }

    public static void saveDecisionSet(Map<String, Object> policyMap, DynamicObject sceneDy, DynamicObject policyDy) {
        // The knowledge-base key is the scene number, e.g. scene "leave" gives kbasekey "leave".
        saveDecisionSet(sceneDy.getString("number"), Collections.singletonList(policyDy));
    }

    // 决策集：每条规则一行运行时规则，挂在知识库下
    public static void saveDecisionSet(String kbaseKey, List<DynamicObject> policyCol) {
        // Each rule entry of each policy produces one saved row, e.g. two policies with one rule
        // each give two rows; a policy without rules writes none.
        for (DynamicObject policyDy : policyCol) {
            for (DynamicObject ruleDy : policyDy.getDynamicObjectCollection("entryrulelist")) {
                DynamicObject runtimeRuleDy = RUNTIME_RULE_HELPER.generateEmptyDynamicObject();
                runtimeRuleDy.set("kbasekey", kbaseKey);
                runtimeRuleDy.set("policyid", policyDy.getLong("id"));
                runtimeRuleDy.set("ruledesignid", ruleDy.getLong("id"));
                RUNTIME_RULE_HELPER.saveOne(runtimeRuleDy);
            }
        }
    }

    public static void saveDecisionTable(Map<String, Object> policyMap) {
        // The lookup is by number in stored data, so it finds the policy only after it has been
        // saved.
        DynamicObject policyDy = POLICY_HELPER.loadDynamicObject(new QFilter[]{new QFilter("number", "=", policyMap.get("number"))});
        saveDecisionTable(policyDy.getLong("id"), policyMap);
    }

    public static void batchSaveDecisionTable(List<Map<String, Object>> policyMapList) {
        policyMapList.forEach(AddPolicyServiceUtil::saveDecisionTable);
    }

    // 参数中的决策表保存到策略下
    @SuppressWarnings("unchecked")
    static void saveDecisionTable(long policyId, Map<String, Object> policyMap) {
        // There is no default for "decisionTables"; handlePolicyParam puts an empty list there so
        // that a request without tables iterates nothing.
        for (Map<String, Object> tableMap : (List<Map<String, Object>>) policyMap.get("decisionTables")) {
            DynamicObject tableDy = DECISION_TABLE_HELPER.generateEmptyDynamicObject();
            // Every key of the table map is copied onto the record, e.g. number TP1 and name P1.
            // policyid is set afterwards, so it overrides any policyid in the map.
            tableMap.forEach(tableDy::set);
            tableDy.set("policyid", policyId);
            DECISION_TABLE_HELPER.saveOne(tableDy);
        }
    }
}
