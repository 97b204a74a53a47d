/*
 * Holds the checks shared by add and modify. Errors go back as a two-key map with resultCode 500
 * and errorMsg, which callers merge into their resultObj. Missing optional rule and table lists
 * are defaulted to empty lists. A batch must resolve to exactly one scene. Policy numbers and
 * names must not repeat within the request or against stored policies.
 */
package kd.hr.brm.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 新增、修改策略的公共处理
 */
public class CommonPolicyServiceUtil {

    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy_edit");

    public static Map<String, Object> buildErrorResultObj(String errorMsg) {
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(2);
        resultObj.put("resultCode", 500);
        resultObj.put("errorMsg", errorMsg);
        return resultObj;
    }

    // 非必填的规则和决策表没有传时给空列表
    public static void handlePolicyParam(Map<String, Object> policyMap) {
        // putIfAbsent fills the key only when it is absent or null, so lists that were passed in
        // are kept. The map must be mutable.
        policyMap.putIfAbsent("rules", new ArrayList<>(10));
        policyMap.putIfAbsent("decisionTables", new ArrayList<>(10));
    }

    public static void handleBatchPolicyParam(List<Map<String, Object>> policyMapList) {
        policyMapList.forEach(CommonPolicyServiceUtil::handlePolicyParam);
    }

    // 批量策略须属于同一个已存在的场景，返回其知识库编码（即场景编码）
    public static String handleSceneForPolicyCol(List<Map<String, Object>> policyMapList, Map<String, Object> resultObj) {
        // Every map must resolve to a scene, and the first miss returns null with querySceneDy's
        // error. Example: one map with scene "leave" and one with that scene's Long id collapse to
        // {"leave"} and pass. Two different scenes give a size of 2, and an empty list gives a
        // size of 0; both produce the error.
        Set<String> sceneNumbers = new LinkedHashSet<>(4);
        for (Map<String, Object> policyMap : policyMapList) {
            DynamicObject sceneDy = AddPolicyServiceUtil.querySceneDy(policyMap, resultObj);
            if (sceneDy == null) {
                return null;
            }
            sceneNumbers.add(sceneDy.getString("number"));
        }
        if (sceneNumbers.size() != 1) {
            resultObj.putAll(buildErrorResultObj(ResManager.loadKDString("策略参数错误，批量策略须属于同一个场景。",
                "CommonPolicyServiceUtil_0", "hrmp-brm-business")));
            return null;
        }
        return sceneNumbers.iterator().next();
    }

    // 策略编码和名称在本次请求内及已有策略中均不能重复
    public static boolean validateDupNumberAndName(List<Map<String, Object>> policyMapList, Map<String, Object> resultObj) {
        Set<Object> dupValues = new LinkedHashSet<>(4);
        // Both fields go through the same steps, and the findings of both are gathered into one
        // set of values.
        for (String field : new String[]{"number", "name"}) {
            Set<Object> valueSet = new LinkedHashSet<>(policyMapList.size());
            for (Map<String, Object> policyMap : policyMapList) {
                // add returns false for a value already seen, so only the second and later
                // occurrences are recorded.
                if (!valueSet.add(policyMap.get(field))) {
                    dupValues.add(policyMap.get(field));
                }
            }
            // Stored policies whose field value is in the request's set also count. Example:
            // request numbers P2 and P3 with P2 already stored give [P2], which is appended to the
            // message.
            Arrays.stream(POLICY_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter(field, "in", valueSet)}))
                .forEach(policyDy -> dupValues.add(policyDy.get(field)));
        }
        if (!dupValues.isEmpty()) {
            resultObj.putAll(buildErrorResultObj(ResManager.loadKDString("策略参数错误，策略编码或名称重复：",
                "CommonPolicyServiceUtil_1", "hrmp-brm-business") + dupValues));
            return false;
        }
        return true;
    }
}
