/*
 * Reads the whole body as one string into BaseResponse.data, leaving code 0 and msg null, and
 * closes the response even if reading fails.
 */
package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;

/**
 * The answer's text as the payload.
 */
public class StringConvert implements IConvert<String> {

    @Override
    public BaseResponse convert(Response<String> response) throws Throwable {
        try {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.data = response.getBodyString();
            return baseResponse;
        } finally {
            response.close();
        }
    }

    @Override
    public Class<String> getClazz() {
        return String.class;
    }
}
