/*
 * Notification value holding a type, content text and status. equals and hashCode compare all
 * three fields, so a queue can spot duplicates.
 */
package com.zenberix.livecore.manager;

import com.zenberix.livecore.context.LPConstants;

public class LPNotification {

    /**
     * 通知类型
     */
    public LPConstants.LPNotificationType type;
    /**
     * 通知内容
     */
    public String content;
    /**
     * 状态，一系列结果为开始，结束
     */
    public LPConstants.LPNotificationStatusType status;
    {
        // These defaults give every instance empty content and Start status, so content.equals and
        // hashCode work unless a caller assigns null.
        content = "";
        status = LPConstants.LPNotificationStatusType.Start;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LPNotification that = (LPNotification) o;

        if (type != that.type) return false;
        if (!content.equals(that.content)) return false;
        return status == that.status;
    }

    @Override
    public int hashCode() {
        // type has no default, so it must be set before hashing or this call throws.
        int result = type.hashCode();
        result = 31 * result + content.hashCode();
        result = 31 * result + status.hashCode();
        return result;
    }
}
