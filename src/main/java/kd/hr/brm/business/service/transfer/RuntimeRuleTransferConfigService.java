/*
 * Runtime rule rows get their policyid converted between a policy id and a policy number, adding
 * nothing else.
 */
package kd.hr.brm.business.service.transfer;

import kd.hr.brm.mservice.api.IBRMRuleTransferConfigService;

/**
 * 运行时规则迁移：引用字段 policyid 指向 brm_policy_edit
 */
public class RuntimeRuleTransferConfigService extends AbstractRefTransferConfigService {

    public RuntimeRuleTransferConfigService(IBRMRuleTransferConfigService configService) {
        super(configService, "policyid", "brm_policy_edit");
    }
}
