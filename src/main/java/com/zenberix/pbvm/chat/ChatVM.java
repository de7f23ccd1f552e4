package com.zenberix.pbvm.chat;

import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

/**
 * Chat contract for playback. Single arrivals and full-list replacements come on separate streams.
 * The pool can be read by position or whole. clearChat empties the pool, and destroy ends the
 * component.
 */
public interface ChatVM {

    /**
     * 接收单条消息
     *
     * @return
     */
    Observable<IPBMsgModel> getObservableOfNotifyDataChange();

    /**
     * 接收多条消息
     *
     * @return
     */
    Observable<List<IPBMsgModel>> getObservableOfNotifyListDataChange();

    /**
     * 设置缓存消息池大小，最小缓存消息为：100，最大缓存消息池为100000
     *
     * @param size 大小没有设置的值为50000
     */
    void setMessagePoolSize(int size);

    /**
     * 消息数量
     *
     * @return
     */
    int getMessageCount();

    /**
     * 获取指定消息
     *
     * @param position
     * @return
     */
    IPBMsgModel getMessage(int position);

    /**
     * 接收统计信息更新
     *
     * @return
     */
    Flowable<PBQuickStatsUpdateModel> getObservableOfQuickStatsUpdate();

    /**
     * 获取消息列表
     *
     * @return
     */
    List<IPBMsgModel> getMessagePool();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 清空当前消息池
     */
    void clearChat();

    /**
     * 设置是否正在滚动
     *
     * @param scrolling
     */
    void setScrolling(boolean scrolling);
}
