/*
 * After runtime rule rows ("brm_ruleruntime") are synchronized, reads those rows back and sorts
 * their ruledesignid values into targets or rules, grouped by knowledge base key. It then sends
 * update messages so the rule engine reloads them. Any other entity number gets an empty result.
 */
package kd.hr.brm.mservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.brm.business.util.MessageUtil;
import kd.hr.brm.business.web.RuleServiceHelper;
import kd.hr.brm.mservice.api.IBRMRuleTransferPostConfigService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRStringUtils;

public class BRMRuleTransferPostConfigService implements IBRMRuleTransferPostConfigService {

    @Override
    public HRMServiceResult postSync(String entityNumber, Map<Object, String> entityDataIdVsNumMap) {
        HRMServiceResult result = new HRMServiceResult();
        // 同步运行时规则后，通知规则引擎刷新
        if (HRStringUtils.equals(entityNumber, "brm_ruleruntime")) {
            // Only the keys, which are the synced row ids, are used; the numbers in the values are
            // ignored.
            Set<Object> ids = entityDataIdVsNumMap.keySet();
            if (ids.isEmpty()) {
                return result;
            }
            // key-知识库编码、value-目标&规则id列表
            Map<String, Set<Long>> ruleIdMap = Maps.newHashMapWithExpectedSize(16);
            Map<String, List<Long>> targetIdMap = Maps.newHashMapWithExpectedSize(16);
            HRBaseServiceHelper runtimeRuleHelper = new HRBaseServiceHelper("brm_ruleruntime");
            // try-with-resources closes the DataSet even if a row read throws.
            try (DataSet dataSet = runtimeRuleHelper.queryDataSet(
                RuleServiceHelper.class.getName() + ".queryRuntimeTargets",
                "id, kbasekey, policyid, ruledesignid", new QFilter[]{new QFilter("id", "in", ids)})) {
                for (Row row : dataSet) {
                    String kbasekey = row.getString("kbasekey");
                    Long policyid = row.getLong("policyid");
                    Long ruledesignid = row.getLong("ruledesignid");
                    // Rows without a knowledge base key or a ruledesignid cannot be routed and are
                    // skipped.
                    if (HRStringUtils.isEmpty(kbasekey) || ruledesignid == null) {
                        continue;
                    }
                    // A null or zero policyid marks a target, anything else a rule; for example,
                    // (kbase "A", policy 0, design 5) and (kbase "A", policy 9, design 7) give
                    // targets {A:[5]} and rules {A:{7}}.
                    if (policyid == null || policyid == 0L) {
                        // 如果policyid为空或0，说明这是一条目标数据；
                        List<Long> targetIds = targetIdMap.getOrDefault(kbasekey, new ArrayList<>(10));
                        targetIds.add(ruledesignid);
                        targetIdMap.putIfAbsent(kbasekey, targetIds);
                    } else {
                        // 否则说明是一条规则数据；
                        Set<Long> ruleIds = ruleIdMap.getOrDefault(kbasekey, new HashSet<>(16));
                        ruleIds.add(ruledesignid);
                        ruleIdMap.putIfAbsent(kbasekey, ruleIds);
                    }
                }
            }
            // 1.刷新缓存数据
            ruleIdMap.forEach((kbaseKey, ruleIdSet) -> MessageUtil.updateRules(kbaseKey, SerializationUtils.toJsonString(ruleIdSet)));
            // Rules are sent as one message per knowledge base with a JSON id set, while all
            // targets go in a single message holding the JSON of the whole map.
            if (!targetIdMap.isEmpty()) {
                String targetIdMapStr = SerializationUtils.toJsonString(targetIdMap);
                MessageUtil.updateTargets(targetIdMapStr);
            }
        }
        return result;
    }
}
