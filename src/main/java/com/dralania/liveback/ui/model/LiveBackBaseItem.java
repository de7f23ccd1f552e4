package com.dralania.liveback.ui.model;

import com.dralania.liveback.ui.constant.PBConstants;

import java.io.Serializable;

/**
 * What every liveback list entry says: the kind of entity it plays.
 */
public abstract class LiveBackBaseItem implements Serializable {
    public PBConstants.EntityType entityType;

    abstract PBConstants.EntityType getEntityType();
}
