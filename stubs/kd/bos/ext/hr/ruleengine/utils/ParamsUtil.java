/*
 * Stand-in for the rule engine's parameter helper: a scene's output params as string maps, read
 * from the brm_scene rows of the store stand-in.
 */
package kd.bos.ext.hr.ruleengine.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ParamsUtil {

    public static List<Map<String, String>> getOutputParamData(Long sceneId) {
        List<Map<String, String>> params = new ArrayList<>();
        DynamicObject scene = new HRBaseServiceHelper("brm_scene").loadDynamicObject(new QFilter[]{new QFilter("id", "=", sceneId)});
        if (scene == null) {
            return params;
        }
        for (DynamicObject param : scene.getDynamicObjectCollection("outputparams")) {
            Map<String, String> paramMap = new HashMap<>();
            for (String field : new String[]{"number", "name", "category", "entityNumber"}) {
                paramMap.put(field, param.getString(field));
            }
            params.add(paramMap);
        }
        return params;
    }
}
