package com.callaria.network.task;

/**
 * @introduction：提供单个task的一些抽象业务的接口（请根据不同业务，实现这个接口）
 */
public interface ITaskBusiness {

    /**
     * 解析消息类型
     *
     * @param data 原始data
     * @return 消息头部信息
     */
    CommonMessage getMessageHeader(String data);

}
