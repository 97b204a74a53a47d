/*
 * Creates a knowledge base for a scene unless one with the scene's number already exists. Once one
 * exists, later calls add nothing. A new knowledge base points at the scene and starts with empty
 * serializeddata.
 */
package kd.hr.brm.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 知识库新增工具
 */
public class KbaseAddUtil {

    private static final HRBaseServiceHelper KBASE_HELPER = new HRBaseServiceHelper("brm_kbase");

    // 场景还没有知识库时新增一个，知识库编码即场景编码
    public static void addKbase(DynamicObject sceneDy) {
        String kbaseKey = sceneDy.getString("number");
        if (KBASE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("number", "=", kbaseKey)}) != null) {
            return;
        }
        DynamicObject kbaseDy = KBASE_HELPER.generateEmptyDynamicObject();
        kbaseDy.set("number", kbaseKey);
        kbaseDy.set("scene", sceneDy);
        kbaseDy.set("serializeddata", "");
        KBASE_HELPER.saveOne(kbaseDy);
    }
}
