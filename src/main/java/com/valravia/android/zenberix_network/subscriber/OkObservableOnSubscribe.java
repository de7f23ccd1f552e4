/*
 * Turns one library call into an Observable emission. On subscribe it registers itself as the
 * emitter's disposable, prepares and runs the call synchronously, then converts a successful
 * response with the request's converter. JSON results are checked against OkCore's success code
 * before their data is parsed to the target class. File and string results are emitted directly.
 * Disposal and cancellation are the same state: dispose cancels the call and isDisposed reports
 * whether the call is cancelled.
 */
package com.valravia.android.zenberix_network.subscriber;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.convert.FileConvert;
import com.valravia.android.zenberix_network.convert.IConvert;
import com.valravia.android.zenberix_network.convert.JsonConvert;
import com.valravia.android.zenberix_network.convert.StringConvert;
import com.valravia.android.zenberix_network.exception.OkErrorException;
import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.Convert;
import com.google.gson.JsonElement;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * 创建 Observable 被观察者方法
 */
public class OkObservableOnSubscribe<T> implements ObservableOnSubscribe<T>, Disposable {
    private final ICall<T> call;

    public OkObservableOnSubscribe(ICall<T> call) {
        this.call = call;
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) {
        // With no call, the emitter receives no item, error or completion at all.
        if (call == null) {
            return;
        }
        // 订阅观察对象
        emitter.setDisposable(this);
        try {
            // 准备 call 对象
            call.prepareCall();
        } catch (Throwable throwable) {
            emitter.onError(throwable);
            return;
        }
        // 执行请求
        final Response<T> response = call.execute();
        // A cancelled call or disposed subscriber gets no further signals, not even completion.
        if (call.isCanceled() || emitter.isDisposed()) {
            return;
        }
        if (response.isSuccessful()) {
            IConvert convert = call.getRequest().getConvert();
            if (convert == null) {
                if (emitter.isDisposed()) return;
                // Reported with code -2 when the request has no converter set.
                emitter.onError(new OkErrorException(true, -2L, "convert == null"));
                return;
            }
            try {
                final BaseResponse baseResponse = convert.convert(response);
                if (emitter.isDisposed()) return;
                if (convert instanceof JsonConvert) {
                    // For example, a body whose code equals the configured success code emits data
                    // parsed to getClazz(); any other code becomes an OkErrorException carrying
                    // that code and message.
                    if (baseResponse.code == OkCore.getInstance().getSussCode()) {
                        emitter.onNext(Convert.fromJson((JsonElement) baseResponse.data, convert.getClazz()));
                    } else {
                        emitter.onError(new OkErrorException(true, baseResponse.code, baseResponse.msg));
                    }
                } else if (convert instanceof FileConvert) {
                    if (emitter.isDisposed()) return;
                    emitter.onNext((T) baseResponse.data);
                } else if (convert instanceof StringConvert) {
                    // A null string result is replaced with "success", so the emitted value is
                    // never null.
                    if (baseResponse.data == null) {
                        baseResponse.data = "success";
                    }
                    emitter.onNext((T) baseResponse.data);

                }
                // A converter of any other type emits no item before completing.
                emitter.onComplete();
            } catch (Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(throwable);
                }
            }
        } else {
            // An unsuccessful response is reported with whatever throwable the response holds.
            emitter.onError(response.getThrowable());
        }
    }

    @Override
    public void dispose() {
        // Cancelling the underlying call is how a disposed subscription stops the request.
        call.cancel();
    }

    @Override
    public boolean isDisposed() {
        return call.isCanceled();
    }
}
