/*
 * Checks whether the user of the current request holds a given permission item within an
 * application.
 */
package kd.bos.designer.botp;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 转换规则设计的操作权限：当前用户在应用下是否有该权限项
 */
public class ConvertRuleRightChecker {

    public static boolean hasRight(String appId, String permItemId) {
        return PermissionServiceHelper.hasPermission(RequestContext.get().getCurrUserId(), appId, permItemId);
    }
}
