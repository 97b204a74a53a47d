/*
 * Policy rows get their scene field converted between a scene id and a scene number such as
 * "leave".
 */
package kd.hr.brm.business.service.transfer;

import kd.hr.brm.mservice.api.IBRMRuleTransferConfigService;

/**
 * 策略迁移：引用字段 scene 指向 brm_scene
 */
public class PolicyTransferConfigService extends AbstractRefTransferConfigService {

    public PolicyTransferConfigService(IBRMRuleTransferConfigService configService) {
        super(configService, "scene", "brm_scene");
    }
}
