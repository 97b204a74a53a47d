/*
 * Declares the remote hook run after an entity's transferred rows are synced, given a map keyed by
 * data id.
 */
package kd.hr.brm.mservice.api;

import java.util.Map;

import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 规则数据同步后处理远程接口
 */
public interface IBRMRuleTransferPostConfigService {

    HRMServiceResult postSync(String entityNumber, Map<Object, String> entityDataIdVsNumMap);
}
