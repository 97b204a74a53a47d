/*
 * Deletes all decision table rows whose policyid is in the given list with a single filter-based
 * delete.
 */
package kd.hr.brm.business.service;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 决策表服务
 */
public class DecisionTableService {

    public static void deleteByPolicyId(List<Long> policyIds) {
        new HRBaseServiceHelper("brm_decision_tables").deleteByFilter(new QFilter[]{new QFilter("policyid", "in", policyIds)});
    }
}
