/*
 * Tests the scene parameter service on scenes saved by saveScene. It checks the policy result
 * params, checks that the two ways of reading input params agree, and checks that a param counts
 * as referred only through rules of the scene's own policies in the asked direction.
 */
package kd.hr.brm.mservice;

import static java.util.Arrays.asList;
import static kd.hr.brm.example.MServiceHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BRMSceneParamServiceTest {

    private final BRMSceneParamService service = new BRMSceneParamService();

    @Test
    void policyResultParamsArePersonsBackedByBosUser() {
        long sceneId = saveScene("s_out").getLong("id");
        // Only approver comes back as a policy result param; the second argument is null.
        List<Map<String, String>> params = service.getPolicyResultParams(sceneId, null);
        assertEquals(1, params.size());
        assertEquals("approver", params.get(0).get("number"));
    }

    @Test
    void sceneInputParamsInBothForms() {
        long sceneId = saveScene("s_in").getLong("id");
        List<Map<String, Object>> params = service.getSceneInputParams(sceneId);
        assertEquals(map("number", "days", "name", "天数", "datatype", "integer"), params.get(0));
        assertEquals(2, params.size());
        // Both getters must return equal lists with the same order.
        assertEquals(params, service.getSceneInputParamsBySceneId(sceneId));
    }

    @Test
    void paramsAreReferredOnlyByRulesOfTheScenesPolicies() {
        long sceneId = saveScene("s_ref").getLong("id");
        saveScene("s_ref2");
        BRMPolicyService policyService = new BRMPolicyService();
        policyService.addPolicy(policy("s_ref", "ref1", "A"));
        Map<String, Object> otherPolicy = policy("s_ref2", "ref2", "A");
        // ref2 belongs to another scene and uses dept in its condition and level in its result;
        // neither may count for s_ref.
        otherPolicy.put("rules", asList(map("number", "r2", "condition", map("dept", "= 1"), "result", map("level", "A"))));
        policyService.addPolicy(otherPolicy);
        assertTrue(service.isParamReferred(sceneId, "days", "input"));
        assertFalse(service.isParamReferred(sceneId, "dept", "input"));
        assertFalse(service.isParamReferred(sceneId, "days", "output"));
        // Of the three names asked, only approver is an output referred by s_ref's policy. level
        // is used only by ref2, and days is an input.
        assertEquals(asList("approver"), service.getParamReferred(sceneId, new HashSet<>(asList("approver", "level", "days")), "output"));
    }
}
