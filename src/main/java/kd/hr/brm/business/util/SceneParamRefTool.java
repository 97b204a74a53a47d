/*
 * Finds which of a scene's parameters its policies use. An input parameter counts when it is a key
 * of a rule's condition map. Any ioType other than "input" checks keys of the result map.
 * Referenced parameters and the policy numbers using them are added to the caller's sets. The
 * numbers are appended to msg, and the method returns true if any policy matched. The
 * single-parameter overload passes fresh sets and discards them.
 */
package kd.hr.brm.business.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 场景参数被策略引用的校验工具
 */
public class SceneParamRefTool {

    public static boolean isParamReferred(Long sceneId, String param, String ioType, StringBuilder msg) {
        return isParamReferred(sceneId, Collections.singleton(param), ioType, msg, new HashSet<>(), new HashSet<>());
    }

    // 输入参数看规则的条件，输出参数看规则的结果；被引用的参数和引用它的策略编码放入两个集合
    @SuppressWarnings("unchecked")
    public static boolean isParamReferred(Long sceneId, Set<String> params, String ioType, StringBuilder msg,
        Set<String> isRefSet, Set<String> refPolicySet) {
        String ruleField = HRStringUtils.equals("input", ioType) ? "condition" : "result";
        // TreeSet removes repeats and sorts the numbers, so msg lists each policy once in order,
        // e.g. "P1,P2".
        Set<String> policyNumbers = new TreeSet<>();
        DynamicObject[] policyCol = new HRBaseServiceHelper("brm_policy_edit")
            .loadDynamicObjectArray(new QFilter[]{new QFilter("scene.id", "=", sceneId)});
        for (DynamicObject policyDy : policyCol) {
            for (DynamicObject ruleDy : policyDy.getDynamicObjectCollection("entryrulelist")) {
                Map<String, Object> ruleParams = (Map<String, Object>) ruleDy.get(ruleField);
                for (String param : params) {
                    // A rule without the map is skipped. Example: with rules whose result is
                    // {approver=manager}, the output params {approver, level} add only approver.
                    if (ruleParams != null && ruleParams.containsKey(param)) {
                        isRefSet.add(param);
                        policyNumbers.add(policyDy.getString("number"));
                    }
                }
            }
        }
        refPolicySet.addAll(policyNumbers);
        // Nothing is appended when no policy matches, and the method then returns false.
        msg.append(String.join(",", policyNumbers));
        return !policyNumbers.isEmpty();
    }
}
