/*
 * Plain data holder pairing a numeric code with a message text.
 */
package com.garlara.baselib.model;

public class ApiResponse {
    public int code;
    public String message;
}
