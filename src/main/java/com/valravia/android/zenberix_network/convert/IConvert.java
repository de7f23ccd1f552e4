package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;

/**
 * Turns a successful response into a BaseResponse; getClazz is the type the payload becomes.
 */
public interface IConvert<T> {
    BaseResponse convert(Response<T> response) throws Throwable;

    Class<T> getClazz();
}
