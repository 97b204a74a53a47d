/*
 * Tests BRMPolicyService on the in-memory store and the rule engine queue. Each test saves scenes
 * through the MServiceHost helpers, calls the service, then checks result codes and the rows of
 * brm_policy_edit, brm_ruleruntime, brm_kbase and brm_decision_tables. Success is resultCode 200
 * and failure is 500 in the returned maps, while deletePolicy answers with an int. The store is
 * static and shared across tests, so each test uses its own scene and policy numbers to keep its
 * row counts apart. The first deletion test reads RuleEngineMQ from a mark taken just before the
 * call, because messages from earlier tests remain.
 */
package kd.hr.brm.mservice;

import static java.util.Arrays.asList;
import static kd.hr.brm.example.MServiceHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.RuleEngineMQ;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BRMPolicyServiceTest {

    private final BRMPolicyService service = new BRMPolicyService();

    /**
     * Only resultCode is checked; any message in the map is ignored, so a failure for another
     * reason would still pass.
     */
    private static void assertError(Map<String, Object> resultObj) {
        assertEquals(500, resultObj.get("resultCode"));
    }

    /**
     * Index 0 is enough because each test uses policy numbers no other test saves.
     */
    private static DynamicObject policyRow(String number) {
        return rows("brm_policy_edit", "number", number)[0];
    }

    @Test
    void addPolicySavesPolicyKbaseDecisionSetAndTables() {
        saveScene("s_add");
        assertEquals(200, service.addPolicy(policy("s_add", "add1", "A")).get("resultCode"));
        DynamicObject policyDy = policyRow("add1");
        // The saved policy carries the app number hrmp, the same value the deleteRules messages
        // carry in the deletion test.
        assertEquals("hrmp", policyDy.getString("bizappid.number"));
        // One runtime row per policy is expected here, keyed by the scene number and pointing at
        // the id of the policy's first rule entry.
        DynamicObject[] runtimeRules = rows("brm_ruleruntime", "policyid", policyDy.getLong("id"));
        assertEquals(1, runtimeRules.length);
        assertEquals("s_add", runtimeRules[0].getString("kbasekey"));
        assertEquals(policyDy.getDynamicObjectCollection("entryrulelist").get(0).getLong("id"), runtimeRules[0].getLong("ruledesignid"));
        assertEquals(1, rows("brm_kbase", "number", "s_add").length);
        assertEquals("Tadd1", rows("brm_decision_tables", "policyid", policyDy.getLong("id"))[0].getString("number"));
    }

    @Test
    void batchAddPolicySavesEachPolicyUnderOneKbase() {
        long sceneId = saveScene("s_batch").getLong("id");
        // A scene may be named by id or by number: the first policy gives the scene id and the
        // second gives its number, and both must end up under s_batch.
        assertEquals(200, service.batchAddPolicy(asList(policy(sceneId, "b1", "A"),
            policy("s_batch", "b2", "B"))).get("resultCode"));
        assertEquals(2, rows("brm_policy_edit", "scene.number", "s_batch").length);
        assertEquals(2, rows("brm_ruleruntime", "kbasekey", "s_batch").length);
        // The two policies share one brm_kbase row per scene, while each gets its own runtime row.
        assertEquals(1, rows("brm_kbase", "number", "s_batch").length);
        assertEquals(1, rows("brm_decision_tables", "policyid", policyId("b2")).length);
    }

    @Test
    void addChecksStopBeforeAnythingIsSaved() {
        saveScene("s_check");
        saveScene("s_check2");
        service.addPolicy(policy("s_check", "c1", "A"));
        // Each of the following is refused: a policy without a scene, an empty number, a second
        // policy named c1, a number repeated inside one batch, and a batch spanning two scenes.
        assertError(service.addPolicy(policy(null, "c2", "A")));
        assertError(service.addPolicy(policy("s_check", "", "A")));
        Map<String, Object> nameTaken = policy("s_check", "c2", "A");
        nameTaken.put("name", "c1");
        assertError(service.addPolicy(nameTaken));
        assertError(service.batchAddPolicy(asList(policy("s_check", "c4", "A"), policy("s_check", "c4", "A"))));
        assertError(service.batchAddPolicy(asList(policy("s_check", "c6", "A"), policy("s_check2", "c7", "A"))));
        // Only c1 remains in s_check and nothing reached s_check2, so the refused batches saved
        // none of their valid members either, such as c6.
        assertEquals(1, rows("brm_policy_edit", "scene.number", "s_check").length);
        assertEquals(0, rows("brm_policy_edit", "scene.number", "s_check2").length);
    }

    @Test
    void batchAddRollsBackEverySaveWhenOneFails() {
        saveScene("s_rb");
        Map<String, Object> badPolicy = policy("s_rb", "rb2", "A");
        // A decisionTables value that is not a list makes the second policy fail. The checks below
        // expect the first policy, its runtime rule and the shared kbase row to be undone as well.
        badPolicy.put("decisionTables", "not a list");
        assertError(service.batchAddPolicy(asList(policy("s_rb", "rb1", "A"), badPolicy)));
        assertEquals(0, rows("brm_policy_edit", "scene.number", "s_rb").length);
        assertEquals(0, rows("brm_ruleruntime", "kbasekey", "s_rb").length);
        assertEquals(0, rows("brm_kbase", "number", "s_rb").length);
    }

    @Test
    void withStatusFormsPassValidStatusesAndRejectTheRest() {
        saveScene("s_st");
        // Statuses A, B and C pass in the WithStatus forms and D is refused. An empty map and a
        // modify map holding only an id are refused too.
        assertEquals(200, service.addPolicyWithStatus(policy("s_st", "st1", "C")).get("resultCode"));
        assertEquals(200, service.batchAddPolicyWithStatus(asList(policy("s_st", "st2", "B"))).get("resultCode"));
        // The same modify map serves both the single and the batch call, so st1 is modified twice
        // with identical values.
        Map<String, Object> modifyMap = map("id", policyId("st1"), "name", "st1", "status", "A");
        assertEquals(200, service.modifyPolicyWithStatus(modifyMap).get("resultCode"));
        assertEquals(200, service.batchModifyPolicyWithStatus(asList(modifyMap)).get("resultCode"));
        assertError(service.addPolicyWithStatus(map()));
        assertError(service.batchAddPolicyWithStatus(asList(policy("s_st", "st3", "D"))));
        assertError(service.modifyPolicyWithStatus(map("id", policyId("st1"))));
        assertError(service.batchModifyPolicyWithStatus(asList(map())));
        // Only st1 and st2 exist, so the refused st3 left no row behind.
        assertEquals(2, rows("brm_policy_edit", "scene.number", "s_st").length);
    }

    @Test
    void modifyPolicyReplacesNameStatusRulesAndTables() {
        saveScene("s_mod");
        service.addPolicy(policy("s_mod", "m1", "A"));
        Long policyId = policyId("m1");
        long oldRuleId = rows("brm_ruleruntime", "policyid", policyId)[0].getLong("ruledesignid");
        // The map replaces the rules with r2 and the tables with a single T2 table, and carries no
        // number.
        Map<String, Object> resultObj = service.modifyPolicy(map("id", policyId, "name", "m1x", "status", "B",
            "rules", rules("r2"), "decisionTables", asList(map("number", "T2"))));
        // The result holds exactly these three keys, and policyNumber stays m1 even though the
        // name changed to m1x.
        assertEquals(map("resultCode", 200, "policyId", policyId, "policyNumber", "m1"), resultObj);
        DynamicObject policyDy = policyRow("m1");
        assertEquals("m1x", policyDy.getString("name"));
        assertEquals("B", policyDy.getString("status"));
        long ruleId = policyDy.getDynamicObjectCollection("entryrulelist").get(0).getLong("id");
        DynamicObject[] runtimeRules = rows("brm_ruleruntime", "policyid", policyId);
        assertEquals(1, runtimeRules.length);
        assertEquals(ruleId, runtimeRules[0].getLong("ruledesignid"));
        // A new rule entry id shows that the old rule was replaced rather than edited in place,
        // and the single runtime row follows the new id.
        assertNotEquals(oldRuleId, ruleId);
        DynamicObject[] tables = rows("brm_decision_tables", "policyid", policyId);
        assertEquals(1, tables.length);
        assertEquals("T2", tables[0].getString("number"));
    }

    @Test
    void batchModifyPolicyMatchesEachMapToItsPolicyById() {
        saveScene("s_bm");
        service.batchAddPolicy(asList(policy("s_bm", "bm1", "A"), policy("s_bm", "bm2", "A")));
        // The maps come in the reverse order of creation, so matching by position would swap the
        // names; matching by id keeps bm1x on bm1.
        Map<String, Object> resultObj = service.batchModifyPolicy(asList(map("id", policyId("bm2"), "name", "bm2x", "status", "B"),
            map("id", policyId("bm1"), "name", "bm1x", "status", "C")));
        assertEquals(200, resultObj.get("resultCode"));
        // policyResults holds one entry per input map.
        assertEquals(2, ((List<?>) resultObj.get("policyResults")).size());
        assertEquals("bm1x", policyRow("bm1").getString("name"));
        assertEquals("bm2x", policyRow("bm2").getString("name"));
    }

    @Test
    void modifyFailuresReturnErrorsAndChangeNothing() {
        saveScene("s_me");
        service.batchAddPolicy(asList(policy("s_me", "me1", "A"), policy("s_me", "me2", "A")));
        Long policyId = policyId("me1");
        long ruleId = rows("brm_ruleruntime", "policyid", policyId)[0].getLong("ruledesignid");
        // A map without an id is refused.
        assertError(service.modifyPolicy(map("name", "x")));
        // An id that matches no policy, here -1, is refused as well.
        assertError(service.modifyPolicy(map("id", -1L, "name", "x")));
        // The second map renames me2 to me1, the name me1 holds before the batch. The whole batch
        // fails, yet policyResults still lists both maps, and me1 keeps its old name and its old
        // rule id.
        Map<String, Object> resultObj = service.batchModifyPolicy(asList(map("id", policyId, "name", "me1x", "rules", rules("r2")),
            map("id", policyId("me2"), "name", "me1")));
        assertError(resultObj);
        assertEquals(2, ((List<?>) resultObj.get("policyResults")).size());
        assertEquals("me1", policyRow("me1").getString("name"));
        assertEquals(ruleId, rows("brm_ruleruntime", "policyid", policyId)[0].getLong("ruledesignid"));
    }

    @Test
    void deletePolicyRemovesPoliciesWithDependentsAndRefreshesRuleEngine() {
        saveScene("s_d1");
        saveScene("s_d2");
        service.batchAddPolicy(asList(policy("s_d1", "d1", "A"), policy("s_d1", "d3", "A")));
        service.addPolicy(policy("s_d2", "d2", "A"));
        List<Long> policyIds = asList(policyId("d1"), policyId("d2"), policyId("d3"));
        // Dependent rows in brm_designrulelist and brm_targetref are added by hand, one per
        // policy, each reusing the policy id as its row id.
        for (String entity : new String[]{"brm_designrulelist", "brm_targetref"}) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            policyIds.forEach(policyId -> helper.saveOne(entry("id", policyId, "policyid", policyId)));
        }
        int before = RuleEngineMQ.received().size();
        // Only d1 and d2 are deleted, and the answer 2 counts the policies removed.
        assertEquals(2, service.deletePolicy(policyIds.subList(0, 2)));
        for (String entity : new String[]{"brm_decision_tables", "brm_ruleruntime", "brm_designrulelist", "brm_targetref"}) {
            assertEquals(0, rows(entity, "policyid", policyIds.get(0)).length + rows(entity, "policyid", policyIds.get(1)).length);
            // d3 shares scene s_d1 with d1, yet each table must keep d3's row, so deletion goes by
            // policy id and not by scene.
            assertEquals(1, rows(entity, "policyid", policyIds.get(2)).length);
        }
        assertEquals(1, rows("brm_policy_edit", "scene.number", "s_d1").length);
        // Six new messages are expected. The first four are one updatePolicyCache per scene, then
        // one updateTargetRefCache per deleted policy. The last two are deleteRules messages,
        // whose rule id lists are checked only by prefix.
        List<String> messages = RuleEngineMQ.received().subList(before, before + 6);
        assertEquals(asList("updatePolicyCache s_d1", "updatePolicyCache s_d2", "updateTargetRefCache " + policyIds.get(0),
            "updateTargetRefCache " + policyIds.get(1)), messages.subList(0, 4));
        for (String scene : new String[]{"s_d1", "s_d2"}) {
            assertTrue(messages.stream().anyMatch(message -> message.startsWith("deleteRules hrmp " + scene + " [")));
        }
    }

    @Test
    void deletePolicyReturnsZeroForNothingAndMinusOneOnFailure() {
        // An empty list and an id that matches no policy both give 0, not -1.
        assertEquals(0, service.deletePolicy(Collections.emptyList()));
        assertEquals(0, service.deletePolicy(asList(-1L)));
        saveScene("s_df");
        service.addPolicy(policy("s_df", "df1", "A"));
        // 没有场景的策略使缓存刷新在删除之后失败
        DynamicObject brokenDy = entry("id", -2L);
        new HRBaseServiceHelper("brm_policy_edit").saveOne(brokenDy);
        // -1 is the failure answer. Both df1's decision table and the broken row remain
        // afterwards, so a failure in the refresh also undoes the deletions done before it.
        assertEquals(-1, service.deletePolicy(asList(policyId("df1"), brokenDy.getLong("id"))));
        assertEquals(1, rows("brm_decision_tables", "policyid", policyId("df1")).length);
        assertEquals(1, rows("brm_policy_edit", "id", brokenDy.getLong("id")).length);
    }
}
