/*
 * Plays the microservice host: saves a scene with its input and output params, creates the four
 * services, calls each job once and prints what comes back and what the rule engine received.
 */
package kd.hr.brm.example;

import static java.util.Arrays.asList;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.RuleEngineMQ;
import kd.bos.orm.query.QFilter;
import kd.hr.brm.mservice.BRMPolicyService;
import kd.hr.brm.mservice.BRMRuleTransferConfigService;
import kd.hr.brm.mservice.BRMRuleTransferPostConfigService;
import kd.hr.brm.mservice.BRMSceneParamService;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MServiceHost {

    public static void main(String[] args) {
        // The scene is saved before any policy call, and the id read from the returned object is
        // what later calls pass as sceneId.
        long sceneId = saveScene("leave").getLong("id");
        BRMPolicyService policyService = new BRMPolicyService();
        // policy("leave", "P1", "A") builds number and name P1, one rule RP1 and one decision
        // table TP1.
        print("addPolicy", policyService.addPolicy(policy("leave", "P1", "A")));
        // Here the scene is given as its Long id and above as the number "leave";
        // SceneService.queryOne resolves a Number by id and anything else by number.
        print("batchAddPolicy", policyService.batchAddPolicy(asList(policy(sceneId, "P2", "A"),
            policy(sceneId, "P3", "A"))));
        // The id is read back by number, so this depends on P1 having been stored by addPolicy.
        Long p1 = policyId("P1");
        // Carries id, name, status and a replacement rule list R1b, but no decisionTables key.
        print("modifyPolicy", policyService.modifyPolicy(map("id", p1, "name", "短假审批", "status", "B", "rules", rules("R1b"))));
        // This map has neither rules nor decisionTables.
        print("batchModifyPolicy", policyService.batchModifyPolicy(asList(map("id", policyId("P2"), "name", "长假审批", "status", "B"))));
        print("addPolicyWithStatus", policyService.addPolicyWithStatus(policy("leave", "P4", "C")));
        print("batchAddPolicyWithStatus", policyService.batchAddPolicyWithStatus(asList(policy("leave", "P5", "B"))));
        print("modifyPolicyWithStatus", policyService.modifyPolicyWithStatus(map("id", p1, "name", "短假", "status", "C",
            "rules", rules("R1c"))));
        print("batchModifyPolicyWithStatus", policyService.batchModifyPolicyWithStatus(asList(
            map("id", policyId("P3"), "name", "病假审批", "status", "C"))));

        BRMSceneParamService paramService = new BRMSceneParamService();
        print("getPolicyResultParams", paramService.getPolicyResultParams(sceneId, p1));
        print("getSceneInputParams", paramService.getSceneInputParams(sceneId));
        print("getSceneInputParamsBySceneId", paramService.getSceneInputParamsBySceneId(sceneId));
        // days is a condition key in every rule built by rules(), so the policies saved above use
        // it.
        print("isParamReferred", paramService.isParamReferred(sceneId, "days", "input"));
        // approver is a result key of every rule built by rules(), while level appears in none.
        print("getParamReferred", paramService.getParamReferred(sceneId, new HashSet<>(asList("approver", "level")), "output"));

        BRMRuleTransferConfigService transferService = new BRMRuleTransferConfigService();
        // The row carries the scene id in its scene field, the reference
        // PolicyTransferConfigService declares towards brm_scene.
        List<RowDataBean> policyRows = asList(new RowDataBean(map("number", "P1", "scene", sceneId)));
        print("specialFieldPackaging", transferService.specialFieldPackaging("brm_policy_edit", policyRows, null));
        print("validationConversionData", transferService.validationConversionData("brm_policy_edit", policyRows, null, null));
        print("validationConversionData kbase", transferService.validationConversionData("brm_kbase",
            asList(new RowDataBean(map("number", "leave", "serializeddata", "{}"))), null, null));
        // Keyed by the id of the first brm_ruleruntime row whose policyid is P1's id and paired
        // with an empty string; indexing [0] needs at least one such row.
        Map<Object, String> synced = Collections.singletonMap(rows("brm_ruleruntime", "policyid", p1)[0].getLong("id"), "");
        print("postSync", new BRMRuleTransferPostConfigService().postSync("brm_ruleruntime", synced));

        // Deletion comes last because the transfer calls above still look up rows of P1.
        print("deletePolicy", policyService.deletePolicy(asList(p1, policyId("P2"))));
        RuleEngineMQ.received().forEach(message -> System.out.println("rule engine <- " + message));
    }

    // 场景：输入参数 days、dept，输出参数 approver（人员，bos_user）、hrbp（人员）、level
    public static DynamicObject saveScene(String number) {
        HRBaseServiceHelper sceneHelper = new HRBaseServiceHelper("brm_scene");
        DynamicObject sceneDy = sceneHelper.generateEmptyDynamicObject();
        sceneDy.set("number", number);
        // bizappid is a new entry holding only number hrmp, not a loaded record.
        sceneDy.set("bizappid", entry("number", "hrmp"));
        sceneDy.getDynamicObjectCollection("inputparams").addAll(asList(entry("number", "days", "name", "天数", "datatype", "integer"),
            entry("number", "dept", "name", "部门", "datatype", "basedata")));
        sceneDy.getDynamicObjectCollection("outputparams").addAll(asList(
            entry("number", "approver", "name", "审批人", "category", "person", "entityNumber", "bos_user"),
            entry("number", "hrbp", "name", "HRBP", "category", "person", "entityNumber", "hrpi_person"),
            entry("number", "level", "name", "等级", "category", "text")));
        sceneHelper.saveOne(sceneDy);
        return sceneDy;
    }

    // 策略：一条规则（条件用 days，结果用 approver）和一张决策表
    public static Map<String, Object> policy(Object scene, String number, String status) {
        // Number, name, rule and table numbers all derive from one string, so
        // validateDupNumberAndName checks number and name against the same value.
        return map("scene", scene, "number", number, "name", number, "status", status, "rules", rules("R" + number),
            "decisionTables", asList(map("number", "T" + number, "name", number)));
    }

    public static List<Map<String, Object>> rules(String number) {
        return asList(map("number", number, "condition", map("days", "> 3"), "result", map("approver", "manager")));
    }

    public static Long policyId(String number) {
        // Indexing [0] assumes at least one stored policy has that number.
        return rows("brm_policy_edit", "number", number)[0].getLong("id");
    }

    public static DynamicObject[] rows(String entityName, String field, Object value) {
        return new HRBaseServiceHelper(entityName).loadDynamicObjectArray(new QFilter[]{new QFilter(field, "=", value)});
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the arguments as key/value pairs, e.g. map("id", 7L, "name", "x") gives {id=7,
        // name=x}. An odd count throws ArrayIndexOutOfBoundsException and a non-String key throws
        // ClassCastException. A repeated key keeps its first position but takes the last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static DynamicObject entry(Object... keyValues) {
        DynamicObject entryDy = new DynamicObject();
        // Each pair is set on the new object in argument order.
        map(keyValues).forEach(entryDy::set);
        return entryDy;
    }

    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }
}
