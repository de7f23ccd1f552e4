// Stand-in for the feature-toggle service's client (com.ixtavan.rock), not in the sources: with no toggle service,
// every toggle reads as off.
package com.ixtavan.rock;

import android.content.Context;

import com.ixtavan.rock.http.pojo.Toggle;

/**
 * Feature toggles of one namespace. No toggle service is known to this build, so every toggle reads
 * as off.
 */
public class RockClient {
    private final RockBuilder builder;

    private RockClient(RockBuilder builder) {
        this.builder = builder;
    }

    public static RockClient newInstance(Context context, RockBuilder builder) {
        return new RockClient(builder);
    }

    public void setUserId(String userId) {
        builder.userId = userId;
    }

    public Toggle getToggle(String name) {
        return new Toggle(name, false);
    }

    public void getToggleAsync(String name, ToggleCallback callback) {
        callback.onSuccess(getToggle(name));
    }
}
