/*
 * Target rows get their scene field converted between a scene id and a scene number, adding
 * nothing else.
 */
package kd.hr.brm.business.service.transfer;

import kd.hr.brm.mservice.api.IBRMRuleTransferConfigService;

/**
 * 目标迁移：引用字段 scene 指向 brm_scene
 */
public class TargetTransferConfigService extends AbstractRefTransferConfigService {

    public TargetTransferConfigService(IBRMRuleTransferConfigService configService) {
        super(configService, "scene", "brm_scene");
    }
}
