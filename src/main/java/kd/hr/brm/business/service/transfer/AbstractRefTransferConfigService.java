/*
 * Converts one reference field of transfer rows; each subclass names the field and the entity it
 * points to. Export (specialFieldPackaging) replaces the stored id with the referenced record's
 * number. Import (validationConversionData) replaces the number with this environment's id and
 * reports the rows it cannot resolve. Rows are changed in place, and the same list is returned as
 * the result data.
 */
package kd.hr.brm.business.service.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.brm.mservice.api.IBRMRuleTransferConfigService;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 迁移数据中一个引用字段的处理：导出时id换成被引用数据的编码，导入时编码换回本环境的id
 */
public abstract class AbstractRefTransferConfigService {

    protected final IBRMRuleTransferConfigService configService;

    private final String refField;

    private final HRBaseServiceHelper refHelper;

    protected AbstractRefTransferConfigService(IBRMRuleTransferConfigService configService, String refField, String refEntity) {
        this.configService = configService;
        this.refField = refField;
        this.refHelper = new HRBaseServiceHelper(refEntity);
    }

    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        convertRefField(rowDataBeanList, "id", "number");
    }

    /**
     * success is set to false only when some row fails. Rows that did resolve have already been
     * converted and are returned together with the failing ones.
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {
        HRMServiceResult result = new HRMServiceResult();
        List<Object> failRows = convertRefField(rowDataBeanList, "number", "id");
        if (!failRows.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("引用的数据在本环境不存在：", "AbstractRefTransferConfigService_0",
                "hrmp-brm-business") + failRows);
        }
        result.setReturnData(rowDataBeanList);
        return result;
    }

    // 按from字段找被引用数据，引用字段换成它的to字段；空引用（0）不变，返回找不到引用的行
    private List<Object> convertRefField(List<RowDataBean> rowDataBeanList, String from, String to) {
        List<Object> failRows = new ArrayList<>(10);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            Map<String, Object> fields = rowDataBean.getFields();
            Object refValue = fields.get(refField);
            // A Long 0 or the string "0" both print as "0", so an empty reference is left as it is
            // and not reported.
            if (refValue == null || "0".equals(refValue.toString())) {
                continue;
            }
            // One query is made per row against the referenced entity.
            DynamicObject refDy = refHelper.loadDynamicObject(new QFilter[]{new QFilter(from, "=", refValue)});
            if (refDy == null) {
                // getOrDefault falls back to id only when the number key is absent; a number key
                // mapped to null records null. Example: row number P1 with an unknown scene gives
                // [P1].
                failRows.add(fields.getOrDefault("number", fields.get("id")));
            } else {
                // Example: on export a policy row's scene id becomes the scene number "leave".
                fields.put(refField, refDy.get(to));
            }
        }
        return failRows;
    }
}
