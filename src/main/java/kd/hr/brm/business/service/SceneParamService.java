/*
 * Returns a scene's input parameters as maps with number, name and datatype, in the order of the
 * scene's inputparams entries. An unknown scene gives an empty list rather than null.
 * getSceneInputParamsBySceneId returns the same result. Example: the "leave" scene saved by
 * MServiceHost gives days/integer and dept/basedata.
 */
package kd.hr.brm.business.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 场景参数服务
 */
public class SceneParamService {

    // 场景的输入参数：编码、名称、数据类型
    public List<Map<String, Object>> getSceneInputParams(Long sceneId) {
        List<Map<String, Object>> params = new ArrayList<>(10);
        DynamicObject sceneDy = SceneService.queryOne(sceneId);
        if (sceneDy == null) {
            return params;
        }
        for (DynamicObject paramDy : sceneDy.getDynamicObjectCollection("inputparams")) {
            Map<String, Object> param = Maps.newHashMapWithExpectedSize(3);
            for (String field : new String[]{"number", "name", "datatype"}) {
                param.put(field, paramDy.get(field));
            }
            params.add(param);
        }
        return params;
    }

    public List<Map<String, Object>> getSceneInputParamsBySceneId(Long sceneId) {
        return getSceneInputParams(sceneId);
    }
}
