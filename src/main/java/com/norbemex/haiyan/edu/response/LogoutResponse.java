/*
 * Adds no fields; it carries only the inherited status fields.
 */
package com.norbemex.haiyan.edu.response;

public class LogoutResponse extends BaseResponse {
}
