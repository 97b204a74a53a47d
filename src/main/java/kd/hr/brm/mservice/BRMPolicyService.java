/*
 * Exposes policy create, batch create, modify, batch modify and delete as a remote service that
 * reports outcomes in a result map instead of throwing. Each write path first runs helper checks
 * that put their own error entries into the shared result map and signal failure by returning null
 * or false. Only then does it open a new transaction and save the knowledge base, decision set,
 * policy and decision tables in that order. On success it sets resultCode 200; on failure it marks
 * the transaction for rollback and records an error. The "WithStatus" variants only validate each
 * map's status and then delegate to the plain methods. Deletion removes a policy and its dependent
 * records in one transaction, then refreshes engine caches and runtime rule data.
 */
package kd.hr.brm.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.brm.business.service.AddPolicyServiceUtil;
import kd.hr.brm.business.service.BrmService;
import kd.hr.brm.business.service.CommonPolicyServiceUtil;
import kd.hr.brm.business.service.DecisionTableService;
import kd.hr.brm.business.service.ModifyPolicyServiceUtil;
import kd.hr.brm.business.service.PolicyService;
import kd.hr.brm.business.service.RuleEngineCacheService;
import kd.hr.brm.business.service.SceneService;
import kd.hr.brm.business.util.KbaseAddUtil;
import kd.hr.brm.business.util.RunTimeRuleUtil;
import kd.hr.brm.business.web.PolicyServiceHelper;
import kd.hr.brm.mservice.api.IBRMPolicyService;

/**
 * 策略服务远程接口实现类
 *
 */
public class BRMPolicyService implements IBRMPolicyService {

    private static final Log LOGGER = LogFactory.getLog(BRMPolicyService.class);

    /**
     * Resource module and keys for the empty-request and bad-status messages of the WithStatus
     * methods; the modify methods load their empty-ID message from a different module.
     */
    private static final String HRMP_BRM_MSERVICE = "hrmp-brm-mservice";

    private static final String BRM_POLICY_SERVICE_1 = "BRMPolicyService_1";

    private static final String BRM_POLICY_SERVICE_2 = "BRMPolicyService_2";

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> addPolicy(Map<String, Object> policyMap) {
        // The same map is passed to every helper, which writes error details into it, so an early
        // return hands those details straight back to the caller.
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);

        // 1.查询场景数据
        DynamicObject sceneDy = AddPolicyServiceUtil.querySceneDy(policyMap, resultObj);
        // querySceneDy returns null when the scene cannot be resolved, and by then it has already
        // filled resultObj, so nothing is added here.
        if (sceneDy == null) {
            // 错误信息已经在方法内塞入；
            return resultObj;
        }

        // 2.根据传递的参数生成策略数据
        DynamicObject policyDy = AddPolicyServiceUtil.generatePolicyDy(policyMap, resultObj);
        if (policyDy == null) {
            // 错误信息已经在方法内塞入；
            return resultObj;
        }

        // 3.开启事务，校验数据；
        TXHandle txHandle = TX.requiresNew();
        // The checks above run before the transaction; everything saved inside this try shares the
        // handle from TX.requiresNew, so any exception rolls back all four saves together.
        try {
            // 3.1.处理非必填参数
            CommonPolicyServiceUtil.handlePolicyParam(policyMap);

            // 3.1.保存知识库
            KbaseAddUtil.addKbase(sceneDy);

            // 3.2.保存决策集
            AddPolicyServiceUtil.saveDecisionSet(policyMap, sceneDy, policyDy);

            // 3.3.保存策略
            PolicyService.savePolicyDy(policyDy);

            // 3.4.保存决策中使用到的决策表
            AddPolicyServiceUtil.saveDecisionTable(policyMap);
            // resultCode 200 is set only after all four saves have returned without an exception.
            resultObj.put("resultCode", 200);
        } catch (Exception ex) {
            LOGGER.error("rule_transfer_exception: ", ex);
            resultObj.put("resultCode", 500);
            resultObj.put("errorMsg", "rule transfer exception: " + ex.getMessage());
            // markRollback only flags the handle; the rollback takes effect when close runs in the
            // finally block.
            txHandle.markRollback();
        } finally {
            // close runs on both the success and the failure path, committing or rolling back as
            // flagged.
            txHandle.close();
        }

        return resultObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> batchAddPolicy(List<Map<String, Object>> policyMapList) {
        // Filled by the helpers below on a failed check and returned unchanged in that case.
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);
        // 1.校验场景和受控范围；
        String kbaseKey = CommonPolicyServiceUtil.handleSceneForPolicyCol(policyMapList, resultObj);
        if (kbaseKey == null) {
            // 错误信息已经在方法内塞入；
            return resultObj;
        }

        // 2.数据校验
        // 2.1.校验策略编码和名称
        if (!CommonPolicyServiceUtil.validateDupNumberAndName(policyMapList, resultObj)) {
            return resultObj;
        }

        // 3.根据传递的参数生成策略数据
        DynamicObjectCollection policyCol = AddPolicyServiceUtil.generatePolicyCol(policyMapList, resultObj);
        if (policyCol == null) {
            // 错误信息已经在方法内塞入；
            return resultObj;
        }

        // 4.开启事务，校验数据；
        TXHandle txHandle = TX.requiresNew();
        try {
            // 4.1.处理非必填参数
            CommonPolicyServiceUtil.handleBatchPolicyParam(policyMapList);
            // Only the first map's scene is read, so the knowledge base is added once for the
            // whole batch, under that scene.
            Object scene = policyMapList.get(0).get("scene");
            DynamicObject sceneDy = SceneService.queryOne(scene);
            // 4.1.保存知识库
            KbaseAddUtil.addKbase(sceneDy);
            // 4.2.保存决策集
            AddPolicyServiceUtil.saveDecisionSet(kbaseKey, policyCol);
            // 4.3.保存策略
            PolicyService.savePolicyCollection(policyCol);
            // 4.4.保存决策中使用到的决策表
            AddPolicyServiceUtil.batchSaveDecisionTable(policyMapList);
            // resultCode 200 is set only if every save in the batch succeeded; a single exception
            // rolls back the whole batch.
            resultObj.put("resultCode", 200);
        } catch (Exception ex) {
            LOGGER.error("rule_transfer_exception: ", ex);
            resultObj.put("resultCode", 500);
            resultObj.put("errorMsg", "rule transfer exception: " + ex.getMessage());
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> modifyPolicy(Map<String, Object> policyMap) {
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);
        // The id must already be a Long; any other type throws ClassCastException here, outside
        // the try, so it reaches the caller instead of becoming an error map.
        Long policyId = (Long) policyMap.get("id");
        if (policyId == null) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("修改策略失败，策略ID为空。", "BRMPolicyService_3", "hrmp-brm-business")));
            return resultObj;
        }
        // Loaded before the transaction; fillPolicy changes this object in place and savePolicyDy
        // persists the same instance.
        DynamicObject originPolicy = PolicyService.loadOnePolicy(policyId);
        TXHandle txHandle = TX.requiresNew();
        try {
            // 1.处理非必填项参数
            CommonPolicyServiceUtil.handlePolicyParam(policyMap);
            // 2.数据填写
            ModifyPolicyServiceUtil.fillPolicy(originPolicy, policyMap, resultObj);
            // 3.决策集数据处理
            ModifyPolicyServiceUtil.modifyDecisionSet(originPolicy, policyMap, resultObj);
            // 4.决策表处理
            ModifyPolicyServiceUtil.modifyDecisionTable(policyMap, resultObj);
            // 5.数据持久化
            PolicyService.savePolicyDy(originPolicy);
            // 6.加工返回值

            resultObj.put("policyId", originPolicy.getLong("id"));
            // The returned id and number are read from the saved object rather than from the input
            // map.
            resultObj.put("policyNumber", originPolicy.getString("number"));
            resultObj.put("resultCode", 200);
        } catch (KDBizException ex) {
            // Business exceptions pass their message through to the caller, but only the message
            // is logged, not the stack trace.
            LOGGER.error("modify_policy_save_error: ", ex.getMessage());
            txHandle.markRollback();
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(ex.getMessage()));
            return resultObj;
        } catch (Exception ex) {
            // Any other exception is logged in full, while the caller gets only a generic message.
            LOGGER.error("modify_policy_save_error: ", ex);
            txHandle.markRollback();
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj("modify policy save error"));
            return resultObj;
        } finally {
            txHandle.close();
        }
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> batchModifyPolicy(List<Map<String, Object>> policyMapList) {
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);
        // Ids are collected in input order; a map without an id adds null, which the check below
        // uses to reject the whole batch before anything is loaded.
        List<Long> policyIds = policyMapList.stream().map(policyMap -> (Long)policyMap.get("id"))
            .collect(Collectors.toList());
        if (policyIds.contains(null)) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("修改策略失败，策略ID为空。", "BRMPolicyService_3", "hrmp-brm-business")));
            return resultObj;
        }

        // The loaded array and policyMapList are passed together to each batch helper below.
        DynamicObject[] originPolicyCol = PolicyService.loadPolicy(policyIds);
        TXHandle txHandle = TX.requiresNew();
        try {
            // 1.处理非必填项参数
            CommonPolicyServiceUtil.handleBatchPolicyParam(policyMapList);
            // 2.数据填写、校验；
            ModifyPolicyServiceUtil.batchFillPolicy(originPolicyCol, policyMapList, resultObj);
            // 3.决策集数据处理
            ModifyPolicyServiceUtil.batchModifyDecisionSet(originPolicyCol, policyMapList, resultObj);
            // 4.决策表处理
            ModifyPolicyServiceUtil.batchModifyDecisionTable(policyMapList, resultObj);
            // 5.数据持久化
            PolicyService.savePolicyCollection(originPolicyCol);
            // 6.返回值赋值

            resultObj.put("resultCode", 200);
        } catch (KDBizException ex) {
            // Unlike modifyPolicy, these catch blocks do not return, so execution continues to
            // build policyResults even after a rollback.
            LOGGER.error("modify_policy_save_error: ", ex.getMessage());
            txHandle.markRollback();
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(ex.getMessage()));
        } catch (Exception ex) {
            LOGGER.error("modify_policy_save_error: ", ex);
            txHandle.markRollback();
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj("modify policy save error"));
        } finally {
            txHandle.close();
        }
        // One entry per loaded policy, taken from the in-memory objects, so it is built on both
        // success and failure.
        List<Map<String, Object>> policyResults = Lists.newArrayListWithExpectedSize(16);
        Arrays.stream(originPolicyCol).forEach(originPolicy -> {
            Map<String, Object> policyMap = Maps.newHashMapWithExpectedSize(16);
            policyMap.put("policyId", originPolicy.getLong("id"));
            policyMap.put("policyNumber", originPolicy.getString("number"));
            policyResults.add(policyMap);
        });
        resultObj.put("policyResults", policyResults);
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> addPolicyWithStatus(Map<String, Object> policyMap) {
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);
        // A null or empty map is rejected before status is read.
        if (policyMap == null || policyMap.isEmpty()) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("策略参数错误，请求参数为空。", BRM_POLICY_SERVICE_1, HRMP_BRM_MSERVICE)));
            return resultObj;
        }

        // status must be a String; checkStatus decides whether it is allowed.
        String status = (String)policyMap.get("status");
        if (BrmService.checkStatus(status)) {
            // On a valid status, the whole result comes from addPolicy, and the map created above
            // is discarded.
            resultObj = addPolicy(policyMap);
        } else {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("策略参数错误，审核状态为必填项且值必须正确。", BRM_POLICY_SERVICE_2, HRMP_BRM_MSERVICE)));
            return resultObj;
        }
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> batchAddPolicyWithStatus(List<Map<String, Object>> policyMapList) {
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);
        if (policyMapList == null || policyMapList.isEmpty()) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("策略参数错误，请求参数为空。", BRM_POLICY_SERVICE_1, HRMP_BRM_MSERVICE)));
            return resultObj;
        }
        // Every map is checked before any save, so the first empty map or bad status rejects the
        // whole batch with nothing written.
        for (Map<String, Object> policyMap : policyMapList) {
            if (policyMap == null || policyMap.isEmpty()) {
                resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                    ResManager.loadKDString("策略参数错误，请求参数为空。", BRM_POLICY_SERVICE_1, HRMP_BRM_MSERVICE)));
                return resultObj;
            }
            String status = (String)policyMap.get("status");
            if (!BrmService.checkStatus(status)) {
                resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                    ResManager.loadKDString("策略参数错误，审核状态为必填项且值必须正确。", BRM_POLICY_SERVICE_2, HRMP_BRM_MSERVICE)));
                return resultObj;
            }
        }
        // Reached only when all entries passed, so batchAddPolicy sees a non-empty list whose maps
        // all have a valid status.
        resultObj = batchAddPolicy(policyMapList);
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> modifyPolicyWithStatus(Map<String, Object> policyMap) {
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);
        if (policyMap == null || policyMap.isEmpty()) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("策略参数错误，请求参数为空。", BRM_POLICY_SERVICE_1, HRMP_BRM_MSERVICE)));
            return resultObj;
        }

        // Same gate as addPolicyWithStatus, delegating to modifyPolicy, which still requires a
        // Long id.
        String status = (String)policyMap.get("status");
        if (BrmService.checkStatus(status)) {
            resultObj = modifyPolicy(policyMap);
        } else {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("策略参数错误，审核状态为必填项且值必须正确。", BRM_POLICY_SERVICE_2, HRMP_BRM_MSERVICE)));
            return resultObj;
        }
        return resultObj;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> batchModifyPolicyWithStatus(List<Map<String, Object>> policyMapList) {
        Map<String, Object> resultObj = Maps.newHashMapWithExpectedSize(16);
        if (policyMapList == null || policyMapList.isEmpty()) {
            resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                ResManager.loadKDString("策略参数错误，请求参数为空。", BRM_POLICY_SERVICE_1, HRMP_BRM_MSERVICE)));
            return resultObj;
        }

        // All entries are validated first; one failure stops the batch before batchModifyPolicy
        // runs.
        for (Map<String, Object> policyMap : policyMapList) {
            if (policyMap == null || policyMap.isEmpty()) {
                resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                    ResManager.loadKDString("策略参数错误，请求参数为空。", BRM_POLICY_SERVICE_1, HRMP_BRM_MSERVICE)));
                return resultObj;
            }

            String status = (String)policyMap.get("status");
            if (!BrmService.checkStatus(status)) {
                resultObj.putAll(CommonPolicyServiceUtil.buildErrorResultObj(
                    ResManager.loadKDString("策略参数错误，审核状态为必填项且值必须正确。", BRM_POLICY_SERVICE_2, HRMP_BRM_MSERVICE)));
                return resultObj;
            }
        }
        resultObj = batchModifyPolicy(policyMapList);
        return resultObj;
    }

    /**
     * Returns 0 when there is nothing to delete and -1 when the transaction fails. Otherwise it
     * returns the size of the requested id list, not the number of policies found; for example,
     * ids [1, 2, 3] with only two existing policies returns 3.
     */
    @Override
    public int deletePolicy(List<Long> policyIds) {
        if (policyIds == null || policyIds.isEmpty()) {
            return 0;
        }
        // 1.加载数据
        PolicyServiceHelper policyHelper = new PolicyServiceHelper();
        // Loaded before deletion because scene numbers, policy ids and rule entries are read from
        // these objects after the rows are removed.
        DynamicObject[] policyCol = policyHelper.loadPolicy(policyIds);
        if (policyCol.length < 1) {
            return 0;
        }
        // 2.开启事务、删除数据
        TXHandle txHandle = TX.requiresNew();
        // Dependent records are removed in this order: policies, decision tables, design rule
        // lists, then target references.
        try {
            // 2.1.删除策略
            PolicyService.deleteByIds(policyIds);
            // 2.3.删除决策表；
            DecisionTableService.deleteByPolicyId(policyIds);
            // 2.4.删除单据规则列表
            policyHelper.deleteDesignRuleList(policyIds);
            // 2.5.删除目标项和规则的关联关系；
            policyHelper.deleteAllTargetRefByPolicyId(policyIds);
            // 3.刷新引擎缓存数据
            Arrays.stream(policyCol).map(policy -> policy.getDynamicObject("scene").getString("number"))
                .distinct().forEach(RuleEngineCacheService::updatePolicyCache);
            // The policy cache is refreshed once per distinct scene number, and the target
            // reference cache once per policy; for example, three policies in two scenes trigger
            // two policy-cache updates and three target-cache updates.
            Arrays.stream(policyCol).map(policy -> policy.getLong("id"))
                .forEach(RuleEngineCacheService::updateTargetRefCache);
            // 4.删除运行时规则数据和引擎内数据；
            // Rule ids from the policies' entryrulelist are merged into a set per app and scene number.
            Arrays.stream(policyCol).collect(Collectors.groupingBy(policy -> Arrays.asList(
                policy.getString("bizappid.number"), policy.getString("scene.number")))).forEach((appScene, policies) -> {
                Set<Long> ruleIds = policies.stream()
                    .map(policy -> policy.getDynamicObjectCollection("entryrulelist")).flatMap(Collection::stream)
                    .map(ruleDy -> ruleDy.getLong("id")).collect(Collectors.toSet());
                RunTimeRuleUtil.delRuntimeRuleAndBroadcast(ruleIds, appScene.get(0), appScene.get(1));
            });
        } catch (Exception ex) {
            // The exception is not logged; the caller sees only -1, and all deletions are rolled
            // back when the handle closes.
            txHandle.markRollback();
            return -1;
        } finally {
            txHandle.close();
        }
        return policyIds.size();
    }

}
