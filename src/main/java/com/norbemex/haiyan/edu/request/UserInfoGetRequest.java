/*
 * Adds nothing to the base request, so its XML is the shared header, with an empty trans code
 * unless setTransCode is called.
 */
package com.norbemex.haiyan.edu.request;

public class UserInfoGetRequest extends BaseRequest {
}
