// Stand-in for the WeChat OpenSDK's BaseReq: a request sendReq takes.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
