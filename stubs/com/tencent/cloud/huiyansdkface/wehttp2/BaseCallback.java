// Stand-in for the SDK's HTTP library callback base, which no registry serves: a WeReq.Callback
// whose start and finish do nothing.
package com.tencent.cloud.huiyansdkface.wehttp2;

public abstract class BaseCallback<T> implements WeReq.Callback<T> {

    @Override
    public void onStart(WeReq req) {
    }

    @Override
    public void onFinish() {
    }
}
