package com.callaria.network.helpers.abnormal;

/**
 * @description: 从异常中恢复过来
 */
public interface IAbnormalListener {

    /**
     * 恢复了
     */
    public void leaveAbnormalState();
}
