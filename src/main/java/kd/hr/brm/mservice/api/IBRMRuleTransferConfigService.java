/*
 * Declares the two remote steps of rule data transfer for one entity's rows: specialFieldPackaging
 * for export and validationConversionData for import, both answering with an HRMServiceResult.
 */
package kd.hr.brm.mservice.api;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 规则数据迁移（导出、导入）远程接口
 */
public interface IBRMRuleTransferConfigService {

    HRMServiceResult specialFieldPackaging(String entityNumber, List<RowDataBean> rowDataBeanList, Map<String, String> fieldRelBaseEntityMap);

    HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList, Map<String, List<RowDataBean>> relEntityRowDataListMap, Map<String, String> fieldRelBaseEntityMap);
}
