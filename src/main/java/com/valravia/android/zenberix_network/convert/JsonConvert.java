/*
 * Parses the whole body text as one JSON object and copies code, msg and the raw data element into
 * a BaseResponse, closing the response in every case.
 */
package com.valravia.android.zenberix_network.convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;

/**
 * Reads a {"code":..,"msg":..,"data":..} answer; data stays a JsonElement until it is turned into
 * T. An answer without code counts as code 0.
 */
public class JsonConvert<T> implements IConvert<T> {
    private final Class<T> clazz;

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public BaseResponse convert(Response<T> response) throws Throwable {
        try {
            // A body that is not a JSON object, such as an array, makes getAsJsonObject throw.
            JsonObject json = JsonParser.parseString(response.getBodyString()).getAsJsonObject();
            BaseResponse baseResponse = new BaseResponse();
            JsonElement code = json.get("code");
            // A numeric code is read as a long, while a non-numeric code makes getAsLong throw out
            // through the finally.
            baseResponse.code = code == null || code.isJsonNull() ? 0 : code.getAsLong();
            JsonElement msg = json.get("msg");
            baseResponse.msg = msg == null || msg.isJsonNull() ? null : msg.getAsString();
            // data is stored unconverted, and it is null when the key is absent.
            baseResponse.data = json.get("data");
            return baseResponse;
        } finally {
            response.close();
        }
    }

    @Override
    public Class<T> getClazz() {
        return clazz;
    }
}
