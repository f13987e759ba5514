package com.norbemex.haiyan.edu.request;

/**
 * 获取URL地址
 */
public class ServiceUrlRequest extends BaseRequest {
}
