/*
 * Decision table rows get their policyid converted between a policy id and a policy number, with
 * no behaviour added to the base class.
 */
package kd.hr.brm.business.service.transfer;

import kd.hr.brm.mservice.api.IBRMRuleTransferConfigService;

/**
 * 决策表迁移：引用字段 policyid 指向 brm_policy_edit
 */
public class DecisionTabTransferConfigService extends AbstractRefTransferConfigService {

    public DecisionTabTransferConfigService(IBRMRuleTransferConfigService configService) {
        super(configService, "policyid", "brm_policy_edit");
    }
}
