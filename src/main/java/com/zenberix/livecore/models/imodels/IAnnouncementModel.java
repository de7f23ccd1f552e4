/*
 * Announcement given by its text content and a link.
 */
package com.zenberix.livecore.models.imodels;

public interface IAnnouncementModel {
    String getContent();

    String getLink();
}
