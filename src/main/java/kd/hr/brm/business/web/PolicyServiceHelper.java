/*
 * Page-side helpers for a list of policy ids: loading delegates to PolicyService. Each delete
 * removes brm_designrulelist or brm_targetref rows whose policyid is in the list with one
 * filter-based call.
 */
package kd.hr.brm.business.web;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.brm.business.service.PolicyService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 策略页面侧的数据帮助类
 */
public class PolicyServiceHelper {

    public DynamicObject[] loadPolicy(List<Long> policyIds) {
        return PolicyService.loadPolicy(policyIds);
    }

    public void deleteDesignRuleList(List<Long> policyIds) {
        new HRBaseServiceHelper("brm_designrulelist").deleteByFilter(new QFilter[]{new QFilter("policyid", "in", policyIds)});
    }

    public void deleteAllTargetRefByPolicyId(List<Long> policyIds) {
        new HRBaseServiceHelper("brm_targetref").deleteByFilter(new QFilter[]{new QFilter("policyid", "in", policyIds)});
    }
}
