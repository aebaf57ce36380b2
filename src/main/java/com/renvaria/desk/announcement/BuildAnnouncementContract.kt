/*
 * Pairs the screen's success callback with the presenter call that submits an announcement.
 */
package com.renvaria.desk.announcement

import com.renvaria.core.model.BulidAnnouncementModle

/**
 *  创建通知
 */
interface BuildAnnouncementContract {

    interface View{

        fun onCommitSuccess()
    }

    interface Persenter{

        fun commitAnnouncement(buildAnnouncementModle: BulidAnnouncementModle)
    }
}
