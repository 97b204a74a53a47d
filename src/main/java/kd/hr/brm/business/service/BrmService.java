/*
 * Accepts a status only if it is one of the three review codes A, B or C; anything else, including
 * null, fails.
 */
package kd.hr.brm.business.service;

import java.util.Arrays;
import java.util.List;

/**
 * 规则模块公共服务
 */
public class BrmService {

    // 审核状态：A-暂存、B-已提交、C-已审核
    private static final List<String> STATUS_LIST = Arrays.asList("A", "B", "C");

    public static boolean checkStatus(String status) {
        return STATUS_LIST.contains(status);
    }
}
