/*
 * Finds one scene by id when given any Number, such as a Long or Integer; anything else, including
 * a String or null, is matched against number.
 */
package kd.hr.brm.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 场景服务
 */
public class SceneService {

    private static final HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("brm_scene");

    // 场景可传id（数字）或编码（字符串），查不到时返回null
    public static DynamicObject queryOne(Object scene) {
        String field = scene instanceof Number ? "id" : "number";
        return SCENE_HELPER.loadDynamicObject(new QFilter[]{new QFilter(field, "=", scene)});
    }
}
