/*
 * Thin wrappers over the brm_policy_edit helper that save one or many policies, load one by id or
 * several by an id list, and delete by ids. The collection overload converts to an array and saves
 * everything in one call.
 */
package kd.hr.brm.business.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 策略数据服务
 */
public class PolicyService {

    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy_edit");

    public static void savePolicyDy(DynamicObject policyDy) {
        POLICY_HELPER.saveOne(policyDy);
    }

    public static void savePolicyCollection(DynamicObjectCollection policyCol) {
        savePolicyCollection(policyCol.toArray(new DynamicObject[0]));
    }

    public static void savePolicyCollection(DynamicObject[] policyCol) {
        POLICY_HELPER.save(policyCol);
    }

    public static DynamicObject loadOnePolicy(Long policyId) {
        return POLICY_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", policyId)});
    }

    public static DynamicObject[] loadPolicy(List<Long> policyIds) {
        return POLICY_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", policyIds)});
    }

    public static void deleteByIds(List<Long> policyIds) {
        POLICY_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "in", policyIds)});
    }
}
