/*
 * Declares remote queries on a scene's parameters: its input params as maps, and which given
 * params are referred for an ioType.
 */
package kd.hr.brm.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 场景参数远程接口
 */
public interface IBRMSceneParamService {

    List<Map<String, Object>> getSceneInputParams(Long sceneId);

    boolean isParamReferred(Long sceneId, String param, String ioType);

    List<String> getParamReferred(Long sceneId, Set<String> params, String ioType);
}
