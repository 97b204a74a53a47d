/*
 * Handles knowledge-base transfer rows in two independent steps. The first blanks serializeddata
 * on every row. The second creates a knowledge base for each row whose number names an existing
 * local scene; a String number is looked up by number, a Number by id. Rows without a matching
 * scene are skipped silently.
 */
package kd.hr.brm.business.service.transfer;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.brm.business.service.SceneService;
import kd.hr.brm.business.util.KbaseAddUtil;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;

/**
 * 知识库迁移
 */
public class KBaseTransferConfigService {

    public void clearSerializedData(List<RowDataBean> rowDataBeanList) {
        rowDataBeanList.forEach(rowDataBean -> rowDataBean.getFields().put("serializeddata", ""));
    }

    // 知识库编码即场景编码，本环境有该场景时补上其知识库
    public void addKbase(List<RowDataBean> rowDataBeanList) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            DynamicObject sceneDy = SceneService.queryOne(rowDataBean.getFields().get("number"));
            if (sceneDy != null) {
                KbaseAddUtil.addKbase(sceneDy);
            }
        }
    }
}
