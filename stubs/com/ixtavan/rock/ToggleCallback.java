// Stand-in for the feature-toggle service's client (com.ixtavan.rock), not in the sources: a toggle's answer.
package com.ixtavan.rock;

import com.ixtavan.rock.http.pojo.Toggle;

public interface ToggleCallback {
    void onSuccess(Toggle toggle);

    void onFailure(Exception e);
}
