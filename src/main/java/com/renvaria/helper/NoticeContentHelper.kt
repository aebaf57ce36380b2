/*
 * Turns a NoticeList.Row into a one-line SpannableString for display. builderNoticeStr uses one
 * when over notice.typeId to fill up to five text slots, taking values from the row's user,
 * project, company, task, agenda, approval or meeting data or from fixed text. It then empties
 * every unset slot, joins the slots in a fixed order and colors two ranges found from the slot
 * lengths. The object keeps no state, so calls do not affect one another.
 */
package com.renvaria.helper

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import com.renvaria.R
import com.renvaria.core.entity.NoticeList

import org.norridor.common.kxt.toIntExact

object NoticeContentHelper {
    /**
     * The user slot does not always hold a person's name: some branches put a project name,
     * company name, approval template name or agenda start time there. Whatever it holds becomes
     * the first colored range, and object_name becomes the second.
     */
    fun builderNoticeStr(context: Context, notice: NoticeList.Row): SpannableString {
        // All five slots start null so each branch sets only what it needs; a typeId that no
        // branch matches leaves all five null and yields a string of just two spaces with two
        // empty colored ranges.
        var prefix: String? = null
        var user: String? = null
        var tail: String? = null
        var object_name: String? = null
        var event: String? = null

        when (notice.typeId) {
            // The 10001 to 10010 branches read the object name from notice.project; a missing user
            // or project ends up as an empty piece.
            10001L -> {
                user = notice.user?.name
                object_name = notice.project?.name
                event = "加入了项目"
            }

            10002L -> {
                user = notice.user?.name ?: ""
                object_name = notice.project?.name
                event = "将你移除项目"
            }

            10003L -> {

                user = notice.user?.name
                object_name = notice.project?.name
                event = "邀请你加入项目"
            }

            // tail is appended straight after object_name with no separator, so any space before
            // it must sit inside the tail text itself, as it does here but not in the 60004 to
            // 60007 tails.
            10004L -> {

                user = notice.user?.name
                object_name = notice.project?.name
                event = "将你设置为"
                tail = " 团队管理员"

            }

            10005L -> {
                user = notice.user?.name
                object_name = notice.project?.name
                event = "将你设置为"
                tail = " 团队成员"
            }

            10006L -> {
                user = notice.user?.name
                object_name = notice.project?.name
                event = "已将项目"
                tail = " 移交给你"
            }

            10007L -> {
                user = notice.user?.name
                object_name = notice.project?.name
                event = "中止了项目"
            }

            10008L -> {
                user = notice.user?.name
                object_name = notice.project?.name
                event = "重新激活了项目"
            }

            10009L -> {
                user = notice.user?.name
                object_name = notice.project?.name
                event = "完成了项目"
            }

            10010L -> {
                user = notice.user?.name
                object_name = notice.project?.name
                event = "退出项目"
            }

            // The 600xx branches take the object name from notice.company instead of
            // notice.project.
            60001L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "申请加入"
            }

            // Here the user slot holds the approval template name, and event is chosen from the
            // apply state; any state value outside 1 to 6 falls to else and leaves event empty.
            30001L -> {
                user = notice.approvalUserApply?.approvalTemplate?.name
                when (notice.approvalUserApply?.state.toIntExact(-1)) {
                    1 -> event = "审批中"
                    4 -> event = "转批中"
                    5 -> event = "已通过"
                    3 -> event = "已驳回"
                    2 -> event = "已撤回"
                    6 -> event = "中断"
                    else -> event = ""
                }
                prefix = "你的 "

            }
            // These two branches set neither user nor event, so the result is prefix, two spaces,
            // object and tail, and the first colored range is empty.
            30002L -> {
                prefix = "您有一条"
                object_name = "审批"
                tail = " 待处理"

            }
            30003L -> {
                prefix = "您有一条"
                object_name = "抄送信息"
                tail = " 待处理"

            }


            40002L -> {
                user = notice.user?.name
                event = "发布了新闻"

            }
            40003L -> {
                user = notice.user?.name
                event = "发布了公告"

            }

            60002L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "加入了团队"
            }
            60003L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "恭喜加入团队"
                tail = " 可以开始工作了"
            }
            60004L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "将你设置为"
                tail = "团队管理员"
            }
            60005L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "将你设置为"
                tail = "团队成员"
            }
            60006L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "将你移出"
                tail = "团队"
            }
            60007L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "已将团队"
                tail = "转让给你"
            }
            60008L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "删除了团队"
            }
            60009L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "退出了团队"
            }
            60010L -> {
                user = notice.user?.name
                object_name = notice.company?.name
                event = "拒绝加入"
            }
            // In the 20001 and 20004 branches the user slot carries the project name, so the
            // project, not a person, gets the first highlight.
            20001L -> {
                user = notice.project?.name
                object_name = notice.task?.title
                event = "中给你创建"
                tail = "任务"
                prefix = "在项目 "

            }
            // 20002 and 20003 leave prefix and user unset, so the string begins with a space and
            // only the task title is colored.
            20002L -> {
                event = "完成了任务"
                object_name = notice.task?.title
            }
            20003L -> {
                event = "自定义任务提醒"
                object_name = notice.task?.title
            }

            20004L -> {
                user = notice.project?.name
                object_name = notice.task?.title
                event = "中添加你为任务"
                tail = "  的任务关注者"
                prefix = "在项目 "

            }
            50001L -> {
                user = notice.company?.name
                object_name = "签到"
                event = "考勤提醒：快上班啦，别忘了"
            }

            50002L -> {
                user = notice.company?.name
                object_name = "签退"
                event = "考勤提醒：快下班啦，别忘了"
            }
            // The agenda start time fills the user slot and is colored as it stands, so the text
            // reads prefix, time, event, title.
            70001L -> {
                user = notice.agenda?.startTime
                object_name = notice.agenda?.title
                prefix = "日程提醒"
                event = "开始"
            }
            100001L -> {
                user = notice.user?.name
                object_name = "汇报"
                event = "的一条"
                prefix = "收到 "
            }
            110001L -> {
                object_name = notice.meetingEntity?.title
                event = "会议提醒：您有一个会议"
                tail = " 请准时参加"
            }


        }

        // Nulls become empty strings so the join never prints "null" and the span offsets below
        // can use each piece's length.
        prefix = prefix ?: ""
        user = user ?: ""
        object_name = object_name ?: ""
        event = event ?: ""
        tail = tail ?: ""
        // prefix + user + event + object + tail; user and object are highlighted
        val builderNoticeStr = prefix + user + " " + event + " " + object_name + tail
        val nameColor = ContextCompat.getColor(context, R.color.Color_LibBase_Accent)
        val spannableString = SpannableString(builderNoticeStr)
        // The first span covers exactly the user piece, starting right after prefix: prefix "" and
        // user "Ann" give 0 to 3. An empty user makes start equal end, so nothing is colored.
        spannableString.setSpan(ForegroundColorSpan(nameColor), prefix.length, prefix.length + user.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The second span is measured from the end, which works because object_name and tail are
        // the last two pieces: object "Demo" and an empty tail in a 13-character string give 13 -
        // 4 = 9 to 13.
        spannableString.setSpan(ForegroundColorSpan(nameColor), builderNoticeStr.length - (object_name.length + tail.length), builderNoticeStr.length - tail.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }
}
