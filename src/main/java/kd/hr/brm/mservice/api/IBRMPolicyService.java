/*
 * Declares the remote policy operations. Add and modify come in single and batch forms, each with
 * a WithStatus variant, and all of them answer with a result map. Deletion takes a list of policy
 * ids and answers with an int.
 */
package kd.hr.brm.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 策略服务远程接口
 */
public interface IBRMPolicyService {

    Map<String, Object> addPolicy(Map<String, Object> policyMap);

    Map<String, Object> batchAddPolicy(List<Map<String, Object>> policyMapList);

    Map<String, Object> modifyPolicy(Map<String, Object> policyMap);

    Map<String, Object> batchModifyPolicy(List<Map<String, Object>> policyMapList);

    Map<String, Object> addPolicyWithStatus(Map<String, Object> policyMap);

    Map<String, Object> batchAddPolicyWithStatus(List<Map<String, Object>> policyMapList);

    Map<String, Object> modifyPolicyWithStatus(Map<String, Object> policyMap);

    Map<String, Object> batchModifyPolicyWithStatus(List<Map<String, Object>> policyMapList);

    int deletePolicy(List<Long> policyIds);
}
