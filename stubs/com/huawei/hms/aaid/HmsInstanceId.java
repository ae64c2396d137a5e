/*
 * Stand-in for Huawei's push service (HMS): a phone without HMS Core, so asking for a push token
 * fails with an ApiException.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    /** The status a phone without HMS Core answers with. */
    public static final int HMS_CORE_MISSING = 907135000;

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(HMS_CORE_MISSING, "HMS Core is not installed");
    }
}
