package com.zenberix.livecore.models.imodels;

/**
 * The result of a free-call (call service) request.
 */
public interface IFreeCallResultModel {
}
