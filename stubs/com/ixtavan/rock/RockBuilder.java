// Stand-in for the feature-toggle service's client (com.ixtavan.rock), not in the sources: a client's settings.
package com.ixtavan.rock;

import com.ixtavan.rock.http.RockEnv;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a RockClient.
 */
public class RockBuilder {
    String namespace;
    String appVersion;
    String deviceId;
    String userId;
    Map<String, String> params = new HashMap<>();
    RockEnv env = RockEnv.PROD;

    public RockBuilder setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public RockBuilder setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public RockBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public RockBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public RockBuilder setParams(Map<String, String> params) {
        if (params != null) this.params = new HashMap<>(params);
        return this;
    }

    public RockBuilder setEnv(RockEnv env) {
        this.env = env;
        return this;
    }
}
