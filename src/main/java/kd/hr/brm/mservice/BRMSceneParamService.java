/*
 * Serves scene parameter queries for the rule engine: it narrows a scene's output parameters to
 * person attributes backed by bos_user, returns input parameters, and reports which parameters are
 * referenced. Input lookups go through one shared SceneParamService instance. Reference checks go
 * to SceneParamRefTool with fresh buffers on every call.
 */
package kd.hr.brm.mservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.hr.brm.business.service.SceneParamService;
import kd.hr.brm.business.util.SceneParamRefTool;
import kd.hr.brm.mservice.api.IBRMSceneParamService;
import kd.hr.hbp.common.util.HRStringUtils;

public class BRMSceneParamService implements IBRMSceneParamService {
   SceneParamService service = new SceneParamService();

    // 查询可用的人员属性
    public List<Map<String, String>> getPolicyResultParams(Long sceneId, Long policyId) {
        // Keyed by parameter number, so repeated numbers collapse and putIfAbsent keeps the first
        // entry seen.
        Map<String, Map<String, String>> returnMap = Maps.newHashMapWithExpectedSize(16);
        List<Map<String, String>> outputParamData = ParamsUtil.getOutputParamData(sceneId);
        if (outputParamData.size() == 0) {
            return new ArrayList<>(returnMap.values());
        }

        for (Map<String, String> outputParam : outputParamData) {
            if (!HRStringUtils.equals("person", outputParam.get("category"))) { continue; }
            // An entry is kept only when its category is "person" and its entityNumber is
            // "bos_user".
            if (!HRStringUtils.equals("bos_user", outputParam.get("entityNumber"))) { continue; }
            returnMap.putIfAbsent(outputParam.get("number"), outputParam);
        }
        // The order follows HashMap iteration, not the order ParamsUtil returned.
        return new ArrayList<>(returnMap.values());
    }

    @Override
    public List<Map<String, Object>> getSceneInputParams(Long sceneId) {
        return service.getSceneInputParams(sceneId);
    }

    public List<Map<String, Object>> getSceneInputParamsBySceneId(Long sceneId) {
        return service.getSceneInputParamsBySceneId(sceneId);
    }

    @Override
    public boolean isParamReferred(Long sceneId, String param, String ioType) {
        // The message buffer is discarded, so callers see only the boolean.
        return SceneParamRefTool.isParamReferred(sceneId, param, ioType, new StringBuilder());
    }

    @Override
    public List<String> getParamReferred(Long sceneId, Set<String> params, String ioType) {
        // The tool adds referenced names here, so the returned list has no duplicates and no fixed
        // order.
        Set<String> isRefSet = new HashSet<>(params.size());
        // 校验场景参数是否被引用
        SceneParamRefTool.isParamReferred(sceneId, params, ioType, new StringBuilder(), isRefSet, new HashSet<>());
        return new ArrayList<>(isRefSet);
    }

}
