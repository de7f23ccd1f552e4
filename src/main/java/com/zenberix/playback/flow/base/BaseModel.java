/*
 * Serializable base for models; name holds this class's fully qualified name.
 */
package com.zenberix.playback.flow.base;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public static final String name = BaseModel.class.getName();
}
