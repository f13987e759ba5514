package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's base request, which can't be had here.
 */
public abstract class BaseReq {
}
