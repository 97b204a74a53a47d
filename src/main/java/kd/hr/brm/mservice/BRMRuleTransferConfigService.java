/*
 * Dispatches data-transfer hooks by entity number to the matching transfer-config handler. The
 * policy, target, decision-table and runtime-rule handlers are built with a reference to this
 * service. specialFieldPackaging changes the rows in place and always returns the same list.
 * validationConversionData returns whatever result the chosen handler builds.
 */
package kd.hr.brm.mservice;

import java.util.List;
import java.util.Map;

import kd.hr.brm.business.service.transfer.DecisionTabTransferConfigService;
import kd.hr.brm.business.service.transfer.KBaseTransferConfigService;
import kd.hr.brm.business.service.transfer.PolicyTransferConfigService;
import kd.hr.brm.business.service.transfer.RuntimeRuleTransferConfigService;
import kd.hr.brm.business.service.transfer.TargetTransferConfigService;
import kd.hr.brm.mservice.api.IBRMRuleTransferConfigService;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class BRMRuleTransferConfigService implements IBRMRuleTransferConfigService {

    /**
     * Handlers are created once per service instance and kept for its lifetime.
     */
    private final PolicyTransferConfigService policyService = new PolicyTransferConfigService(this);
    private final TargetTransferConfigService targetService = new TargetTransferConfigService(this);
    private final DecisionTabTransferConfigService decisionTabService = new DecisionTabTransferConfigService(this);
    private final RuntimeRuleTransferConfigService runtimeRuleService = new RuntimeRuleTransferConfigService(this);
    private final KBaseTransferConfigService kBaseService = new KBaseTransferConfigService();

    @Override
    public HRMServiceResult specialFieldPackaging(String entityNumber, List<RowDataBean> rowDataBeanList, Map<String, String> fieldRelBaseEntityMap) {
        HRMServiceResult result = new HRMServiceResult();
        // Unknown entity numbers, including "brm_kbase", leave the rows untouched, but the rows
        // are still returned; a null entityNumber makes the switch throw NullPointerException.
        switch (entityNumber) {
            case "brm_policy_edit":
                policyService.specialFieldPackaging(rowDataBeanList);
                break;
            case "brm_target":
                targetService.specialFieldPackaging(rowDataBeanList);
                break;
            case "brm_decision_tables":
                decisionTabService.specialFieldPackaging(rowDataBeanList);
                break;
            case "brm_ruleruntime":
                runtimeRuleService.specialFieldPackaging(rowDataBeanList);
                break;
            default:
                break;
        }
        result.setReturnData(rowDataBeanList);
        return result;
    }

    @Override
    public HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList, Map<String, List<RowDataBean>> relEntityRowDataListMap, Map<String, String> fieldRelBaseEntityMap) {
        HRMServiceResult result = new HRMServiceResult();
        switch (entityNumber) {
            // Knowledge base rows are handled inline: serialized data is cleared before addKbase
            // runs, and the same rows are returned.
            case "brm_kbase":
                kBaseService.clearSerializedData(rowDataBeanList);
                kBaseService.addKbase(rowDataBeanList);
                result.setReturnData(rowDataBeanList);
                break;
            case "brm_policy_edit":
                result = policyService.validationConversionData(rowDataBeanList);
                break;
            case "brm_target":
                result = targetService.validationConversionData(rowDataBeanList);
                break;
            case "brm_decision_tables":
                result = decisionTabService.validationConversionData(rowDataBeanList);
                break;
            case "brm_ruleruntime":
                result = runtimeRuleService.validationConversionData(rowDataBeanList);
                break;
            // Unknown entity numbers return an empty result with no return data.
            default: break;
        }
        return result;
    }
}
