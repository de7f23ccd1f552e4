/*
 * Declares the one call every presenter must support: destroy, with no arguments.
 */
package com.valravia.weishi.base;

public interface BasePresenter {
    void destroy();
}
