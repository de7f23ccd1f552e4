package com.zenberix.livecore.models;

import java.io.Serializable;

/**
 * Base of the models that the room server parses from a received signal.
 */
public class LPDataModel implements Serializable {
}
