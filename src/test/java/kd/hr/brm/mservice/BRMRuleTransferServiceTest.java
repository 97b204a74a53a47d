/*
 * Tests the rule transfer services on the in-memory store. Export replaces reference ids in the
 * transferred rows by the referenced numbers, import maps numbers back to local ids, and postSync
 * sends the rule engine its reload messages. The services change the rows in place, so each test
 * reads its own RowDataBean lists after the calls. Export leaves rows of unhandled entities as
 * they are, and import gives no return data for them.
 */
package kd.hr.brm.mservice;

import static java.util.Arrays.asList;
import static kd.hr.brm.example.MServiceHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.RuleEngineMQ;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

class BRMRuleTransferServiceTest {

    private final BRMRuleTransferConfigService service = new BRMRuleTransferConfigService();

    @Test
    void exportReplacesReferenceIdsByNumbersForKnownEntities() {
        long sceneId = saveScene("s_ex").getLong("id");
        new BRMPolicyService().addPolicy(policy("s_ex", "ex1", "A"));
        List<RowDataBean> policyRows = asList(new RowDataBean(map("number", "ex1", "scene", sceneId)));
        // The second row refers to policy id 0, which no policy has; export keeps that id rather
        // than failing.
        List<RowDataBean> runtimeRows = asList(new RowDataBean(map("policyid", policyId("ex1"))), new RowDataBean(map("policyid", 0L)));
        // RowDataBean does not override equals, so this equality needs the returned list to hold
        // the very objects that were passed in.
        assertEquals(policyRows, service.specialFieldPackaging("brm_policy_edit", policyRows, null).getReturnData());
        service.specialFieldPackaging("brm_ruleruntime", runtimeRows, null);
        // This call for brm_other comes after the runtime call and must leave ex1 and 0 as they
        // are.
        service.specialFieldPackaging("brm_other", runtimeRows, null);
        assertEquals("s_ex", policyRows.get(0).getFields().get("scene"));
        assertEquals(asList("ex1", 0L), asList(runtimeRows.get(0).getFields().get("policyid"), runtimeRows.get(1).getFields().get("policyid")));
    }

    @Test
    void importPutsLocalIdsBackAndFailsOnUnknownNumbers() {
        long sceneId = saveScene("s_im").getLong("id");
        List<RowDataBean> targetRows = asList(new RowDataBean(map("number", "t1", "scene", "s_im")));
        // The scene number s_im is swapped for the scene's id, and the call succeeds.
        assertTrue(service.validationConversionData("brm_target", targetRows, null, null).isSuccess());
        assertEquals(sceneId, targetRows.get(0).getFields().get("scene"));
        // A decision table whose policy number matches no policy fails the import, and the message
        // names the row's own number, T9.
        HRMServiceResult result = service.validationConversionData("brm_decision_tables",
            asList(new RowDataBean(map("number", "T9", "policyid", "none"))), null, null);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("T9"));
        // Unhandled entities give null return data, whereas the handled ones return their row
        // list.
        assertNull(service.validationConversionData("brm_other", targetRows, null, null).getReturnData());
    }

    @Test
    void importOfKbaseRowsClearsDataAndAddsMissingKbase() {
        saveScene("s_kb");
        List<RowDataBean> kbaseRows = asList(new RowDataBean(map("number", "s_kb", "serializeddata", "x")),
            new RowDataBean(map("number", "s_none", "serializeddata", "y")));
        // Import clears serializeddata, which is checked on the s_none row. It also creates a
        // brm_kbase row for s_kb, whose scene exists, and none for s_none, which has no scene.
        assertEquals(kbaseRows, service.validationConversionData("brm_kbase", kbaseRows, null, null).getReturnData());
        assertEquals("", kbaseRows.get(1).getFields().get("serializeddata"));
        assertEquals(1, rows("brm_kbase", "number", "s_kb").length);
        assertEquals(0, rows("brm_kbase", "number", "s_none").length);
    }

    @Test
    void postSyncTellsRuleEngineWhichRulesAndTargetsToReload() {
        saveScene("s_ps");
        new BRMPolicyService().addPolicy(policy("s_ps", "ps1", "A"));
        DynamicObject ruleDy = rows("brm_ruleruntime", "policyid", policyId("ps1"))[0];
        // A runtime row with policy id 0 belongs to no policy. It is expected back as a target
        // keyed by its kbasekey with its ruledesignid 77, while the policy's own rule goes out as
        // updateRules.
        DynamicObject targetDy = entry("id", -3L, "kbasekey", "s_ps", "policyid", 0L, "ruledesignid", 77L);
        new HRBaseServiceHelper("brm_ruleruntime").saveOne(targetDy);
        Map<Object, String> synced = new HashMap<>();
        // The map's values are left empty; the expected messages depend on the ids used as keys.
        synced.put(ruleDy.getLong("id"), "");
        synced.put(targetDy.getLong("id"), "");
        BRMRuleTransferPostConfigService postService = new BRMRuleTransferPostConfigService();
        int before = RuleEngineMQ.received().size();
        postService.postSync("brm_ruleruntime", synced);
        // The brm_other call must send nothing, so exactly two messages follow the mark.
        postService.postSync("brm_other", synced);
        assertEquals(asList("updateRules s_ps [" + ruleDy.getLong("ruledesignid") + "]", "updateTargets {\"s_ps\":[77]}"),
            RuleEngineMQ.received().subList(before, RuleEngineMQ.received().size()));
    }
}
