/*
 * Part of the stand-in for Huawei's push service (HMS), which can't be had here: it answers as a
 * phone without HMS Core does.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
