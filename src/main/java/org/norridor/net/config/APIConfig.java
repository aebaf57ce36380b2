/*
 * Constant codes grouped into nested static classes by feature, such as files, tasks, attendance,
 * approvals and reports. Most groups are int codes and the rest are string keys. Values repeat
 * across groups and sometimes inside one group, so a number or key means something only together
 * with the group and field it comes from. No group has state or methods. The nested Type and Code
 * annotations have source retention, so they are dropped at compile time.
 */
package org.norridor.net.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class APIConfig {

    /**
     * Seven codes, numbered 1 to 7 with no gaps.
     */
    public static class Enclosure {

        public static final int MEETING = 1;
        public static final int MEETING_COMMENT = 2;
        public static final int TASK = 3;
        public static final int TASK_COMMENT = 4;
        public static final int REPORT = 5;
        public static final int FIELDWORK_CLOCK_IN = 6;
        public static final int APPROVAL = 7;

        /**
         * With SOURCE retention, this annotation is not kept in class files and cannot be read at
         * runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {

        }

    }

    /**
     * This class holds two code sets that overlap: permissions start at 0, and the file types
     * start at 1. So 1 is both POWER_EDIT and COMPANY.
     */
    public static class File {

        //文件的管理权限
        public static final int POWER_ADMIN = 0;
        public static final int POWER_EDIT = 1;
        public static final int POWER_READ = 2;

        //文件的类型
        public static final int COMPANY = 1; //公司
        public static final int PROJECT = 2; //项目
        public static final int PERSONAL = 3; //个人
        public static final int TASK = 4; //任务

        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {

        }


    }

    /**
     * This class mixes status, loop and reminder codes. PROCESSING and NOT_LOOP are both 0, and
     * DRAW_NEAR equals EVERY_YEAR at 4. A bare 4 can't be read without knowing which field it came
     * from.
     */
    public static class ProjectTask {

        public static final int COMPLETED = 1;
        public static final int PROCESSING = 0;
        public static final int TERMINATED = 2;
        public static final int OVERDUE = 3;
        public static final int NOT_LOOP = 0;
        public static final int EVERY_DAY = 1;          //循环——每天
        public static final int EVERY_WEEK = 2;         //循环——每周
        public static final int EVERY_MONTH = 3;        //循环——每月
        public static final int EVERY_YEAR = 4;         //循环——每年
        public static final int WEEKDAY = 5;            //循环——工作日
        public static final int CUSTOMIZE = 6;          //循环——自定义
        public static final int DRAW_NEAR = 4;          //提示——即将到来
    }

    /**
     * Here the numbering differs from ProjectTask and Project: PROCESSING is 1 and COMPLETED is 2,
     * against 0 and 1 there. These codes can't be swapped between the classes.
     */
    public static class DeskTask {
        public static final int PROCESSING = 1;
        public static final int COMPLETED = 2;
        public static final int TODO = 0;
    }

    /**
     * The two minimum lengths are separate constants that happen to both be 6, so one can change
     * without the other.
     */
    public static final int SMS_CODE_MIN_LENGTH = 6;
    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int SUCCESS_CODE = 200;


    /**
     * Unlike most groups, language codes are strings, and "default" sits beside the two language
     * tags.
     */
    public static class Language {
        public static final String DEFAULT = "default";
        public static final String EN = "en";
        public static final String ZH = "zh";
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {

        }

    }


    public static class UserInfo {
        public static final int MALE = 1;//男
        public static final int FEMALE = 2;//女
    }

    /**
     * The three purpose codes start at 1.
     */
    public static class SMS {


        //验证码类型 1注册 2忘记密码 3绑定新手机号码
        public static final int REGISTER = 1;
        public static final int FORGOT_PASSWORD = 2;
        public static final int BIND_NEW_MOBILE = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Code {

        }

        /**
         * This is a long, unlike the int codes around it. Its unit is not stated here.
         */
        public static final long COUNT_DOWN = 60;

    }

    public static class Member {

        public static final int STATUS_NOT_IN = 0;
        public static final int STATUS_IN = 1;
    }

    /**
     * These are string keys for desktop entries. APPROVAL and MEETING use the same strings as
     * Affairs.TYPE_APPROVAL and Affairs.TYPE_MEETING.
     */
    public static class Desktop {

        public static final String ME = "me";

        public static final String AGENDA = "agenda";

        public static final String ANNOUNCEMENT = "announcement";//公告

        public static final String APPROVAL = "approval";//审批

        public static final String ATTENDANCE = "attendance";//考勤
        public static final String MEETING = "meeting";//会议
        public static final String PROJECT = "project";//项目
        public static final String FILE = "file";//文件

        /**
         * These keys use snake_case ("work_report"), while Affairs uses camelCase ("workReport")
         * for the matching type. The two spellings are not interchangeable.
         */
        public static final String WORK_REPORT = "work_report";//工作报告
        public static final String WORK_NOTES = "work_notes";//工作笔记
        public static final String MORE = "more";


    }


    public static class Affairs {

        public static final String TYPE_WORK_REPORT = "workReport";//工作报告
        public static final String TYPE_PROCLAMATION = "proclamation";//通知公告
        public static final String TYPE_MEETING = "meeting";//会议
        public static final String TYPE_APPROVAL = "approval";//审批

    }

    /**
     * Some keys are dotted extensions of others, such as "attendance" and "attendance.Outside", or
     * "document" and "document.dir". An exact comparison tells them apart, but a prefix test would
     * match both. TYPE_ATTENDANCE_OUTSIDE also has an upper-case letter after the dot.
     */
    public static class Discovery {
        public static final String TYPE_AFFAIRS_APPROVAL = "affairs.approval";
        public static final String TYPE_AFFAIRS_NOTICE = "affairs.notice";
        public static final String TYPE_AFFAIRS_ONBOARDING = "affairs.onboarding";
        public static final String TYPE_ATTENDANCE_ = "attendance";
        public static final String TYPE_PROJECT_ = "project";
        public static final String TYPE_ATTENDANCE_OUTSIDE = "attendance.Outside";
        public static final String TYPE_TASK = "task";
        public static final String TYPE_COMPANY_MANAGER = "companymanager";
        public static final String TYPE_PROJECT_MEMBER = "project.member";
        public static final String TYPE_DOCUMENT = "document";//协同-文档审批
        public static final String TYPE_DOCUMENT_DIR = "document.dir";
        public static final String TYPE_DOCUMENT_FILE = "document.file";//个人文件

    }

    /**
     * This class mixes three kinds of values: string method names, int type codes (team 1, project
     * 2, task 3) and string type keys.
     */
    public static class Dynamic {

        //工作中转动态的类型
        public static final String GET_DYNAMIC_ALL = "getDynamicAll";
        public static final String GET_DYNAMIC_ORIGINATOR = "getDynamicOriginator";
        public static final String GET_DYNAMIC_USER_PROJECT = "getUserProjectDynamic";

        public static final int TYPE_PROJECT = 2; //项目
        public static final int TYPE_TASK = 3; //任务
        public static final int TYPE_TEAM = 1;//团队

        public static final String TYPE_AFFAIRS = "affairs";//政务动态
        public static final String TYPE_ATTENDANCE = "attendance";//考勤动态


    }


    public static class PersonalMeeting {

        public static final int PENDING_STATUS = 0;//待开会议
        public static final int PAST_STATUS = 1;//往期会议

    }

    /**
     * Same values as the matching ProjectTask status codes: 0, 1 and 2.
     */
    public static class Project {

        public static final int PROCESSING = 0;//正在进行
        public static final int COMPLETED = 1;//已完成
        public static final int TERMINATED = 2;//已终止
    }

    /**
     * ALL is 0 here but 2 in Announcement, so an "all" filter has a different value in each group.
     */
    public static class Notice {

        public static final int ALL = 0;
        public static final int UNREAD = 1;//未读
        public static final int ALREADY_READ = 2;//已读
    }

    public static class Announcement {

        public static final int COMPANY_NEWS = 0;//公司新闻
        public static final int WORK_NOTICE = 1;//工作通知
        public static final int ALL = 2;
    }

    /**
     * These codes start at 1, while AttendanceStatus starts at 0.
     */
    public static class AttendanceInfo {

        public static final int ATTENDANCE_DISABLE = 1;// 考勤信息不全，不参与考勤
        public static final int NO_ATTENDANCE = 2;// 非考勤人员
        public static final int NO_WORK = 3;// 休息时间
        public static final int ATTENDANCE_ENABLE = 4;// 打卡

    }

    public static class AttendanceStatus {

        public static final int CLOCK_OUT = 0;// 待打卡
        public static final int CLOCK_IN = 1;// 已打卡，待签退
        public static final int COMPLETED = 2;// 已签退
        public static final int NO_CLOCK_IN = 3;// 未打卡
    }

    public static class AttendanceRecord {

        public static final int GO_TO_WORK_NORMAL = 1;
        public static final int GET_OFF_WORK_NORMAL = 2;
        public static final int LEAVE_EARLY = 3;
        public static final int LATE = 4;
    }


    /**
     * This class holds several code families that share numbers: type, tag, operate, flow and
     * state. Each comment marks which family the following fields belong to. The same action has
     * different numbers in different families: retract is 2 as an operation but 3 as a flow state,
     * and pass is 5 versus 2.
     */
    public static class Approval {

        //类型分为已处理、待处理( type )
        public static final int PENDING_TYPE = 0;
        public static final int PROCESSED_TYPE = 1;
        public static final int ALL_TYPE = 3;//全部

        //申请单、审批单、抄送单 ( tag )
        public static final int APPLICATION_FORM_TYEP = 1;//申请单
        public static final int ALL_FORM_TYEP = 0;//全部
        public static final int APPROVAL_FORM_TYEP = 2;//审批单
        public static final int COPY_FORM_TYEP = 3;//抄送单

        //撤回、拒绝、通过 ( operate )
        public static final int RETRACT = 2;
        public static final int REJECT = 3;
        public static final int PASS = 5;
        public static final int RETWEET = 4;
        public static final int INTERRUPT = 6;

        //流程状态( flow )
        public static final int FLOW_TYPE_NOT_APPROVAL = 0;//未审批
        public static final int FLOW_TYPE_IN_APPROVAL = 1;//审批中
        public static final int FLOW_TYPE_PASS = 2;//通过
        public static final int FLOW_TYPE_RETRACT = 3;//撤回
        public static final int FLOW_TYPE_RETRACT_PASS = 4;//转发
        public static final int FLOW_TYPE_REJECT = 5;//拒绝

        //审批状态 ( state )
        public static final int IN_APPROVAL = 1;//审批中


        /**
         * Its value 2 is the one left unused by PENDING_TYPE, PROCESSED_TYPE and ALL_TYPE.
         */
        public static final int COPY_TYPE = 2;//抄送

    }

    /**
     * Codes 3 and 4 split TYPE_COLLECTION into unread and read.
     */
    public static class Report {
        public static final int TYPE_COLLECTION = 0;//收到的

        public static final int TYPE_I_SEND_IT = 1;//我发的

        public static final int TYPE_DRAFT = 2;//草稿箱

        public static final int TYPE_COLLECTION_UNREAD = 3;//收到的-未读

        public static final int TYPE_COLLECTION_READ = 4;//收到的-已读

    }


    public static final String SERVICE_TERMS_URL = "http://www.terms-host.example/service-terms";

    /**
     * Here "all" is 0 and the specific types are 1 to 3. In Approval, ALL_TYPE is 3.
     */
    public static class Schedule {

        //类型
        public static final int ALL_TYPE = 0; //全部
        public static final int SCHEDULE_TYPE = 1; //日程
        public static final int METTING_TYPE = 2; //会议
        public static final int TASK_TYPE = 3; //任务

    }


}
