/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps one verb and
 * relative path: @Path values are substituted into the URL, @Query values are appended, and @Body
 * or @Part values form the request body. Callers build their own JSON RequestBody or MultipartBody
 * and get back an RxJava Observable of a typed response, which the Retrofit instance's converter
 * decodes. Some endpoints are declared twice with different response types or parameters. Several
 * defaults read shared BaseParameters values at call time, and a null Authorization header on the
 * user calls is left off the request.
 */
package com.renvaria.core.service

import com.renvaria.core.entity.AnnouncementDetail
import com.renvaria.core.entity.AnnouncementList
import com.renvaria.core.entity.ApplicationCreation
import com.renvaria.core.entity.Approval
import com.renvaria.core.entity.ApprovalDetails
import com.renvaria.core.entity.ApprovalTemplateRequest
import com.renvaria.core.entity.CompanySetting
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.Contacts
import com.renvaria.core.entity.CountRequest
import com.renvaria.core.entity.DeskPanelTask
import com.renvaria.core.entity.DeskTask
import com.renvaria.core.entity.DurtionTime
import com.renvaria.core.entity.Dynamic
import com.renvaria.core.entity.ExitTeam
import com.renvaria.core.entity.FieldAttendance
import com.renvaria.core.entity.FieldAttendanceRecord
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.entity.FolderMemberList
import com.renvaria.core.entity.InvitationLink
import com.renvaria.core.entity.MeetingDetails
import com.renvaria.core.entity.MeetingFile
import com.renvaria.core.entity.MeetingMember
import com.renvaria.core.entity.MeetingRoomList
import com.renvaria.core.entity.Note
import com.renvaria.core.entity.NoteBooks
import com.renvaria.core.entity.NoteDetail
import com.renvaria.core.entity.NoticeList
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.PanelTask
import com.renvaria.core.entity.PersonalAttendanceRecord
import com.renvaria.core.entity.PersonalMeeting
import com.renvaria.core.entity.ProjectCreation
import com.renvaria.core.entity.ProjectList
import com.renvaria.core.entity.ProjectRequest
import com.renvaria.core.entity.ReportDetail
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.entity.Schedule
import com.renvaria.core.entity.TagListResponse
import com.renvaria.core.entity.TagResponse
import com.renvaria.core.entity.TaskCommentRequest
import com.renvaria.core.entity.TaskCommentsRequest
import com.renvaria.core.entity.TaskDetails
import com.renvaria.core.entity.TaskPanelListRequest
import com.renvaria.core.entity.TaskPanelRequest
import com.renvaria.core.entity.UploadEnclosure
import com.renvaria.core.entity.UserInfoRequest
import com.renvaria.core.entity.WorkReport
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.AffairsResponse
import com.renvaria.core.response.AttendanceExceptionResponse
import com.renvaria.core.response.AttendanceInfoResponse
import com.renvaria.core.response.AttendanceResponse
import com.renvaria.core.response.AttendanceSettingResponse
import com.renvaria.core.response.AttendanceStatusResponse
import com.renvaria.core.response.ChildTaskAddingResponse
import com.renvaria.core.response.ChildTaskListResponse
import com.renvaria.core.response.ClassMemberResponse
import com.renvaria.core.response.ClassSettingResponse
import com.renvaria.core.response.CommonFileResponse
import com.renvaria.core.response.ContactsResponse
import com.renvaria.core.response.DailyStatisticsDetailsResponse
import com.renvaria.core.response.DailyStatisticsResponse
import com.renvaria.core.response.EnclosureResponse
import com.renvaria.core.response.EnclosureTaskResponse
import com.renvaria.core.response.FieldClockTimesResponse
import com.renvaria.core.response.FileResponse
import com.renvaria.core.response.Location
import com.renvaria.core.response.LoginResponse
import com.renvaria.core.response.MonthlyStatisticsResponse
import com.renvaria.core.response.NewFolderResponse
import com.renvaria.core.response.PersonalMonthlyStatisticsResponse
import com.renvaria.core.response.QiNiuInfoResponse
import com.renvaria.core.response.TaskDynamicResponse
import com.renvaria.core.response.TaskListResponse
import com.renvaria.core.response.TeamInfoResponse
import com.renvaria.core.response.TeamListResponse
import com.renvaria.core.response.VersionResponse
import com.renvaria.core.response.WifiDataResponse

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.norridor.net.base.BaseHttpResponse
import org.norridor.net.base.BaseNetworkRequest

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * 网络接口层
 */
interface Service {

    /**
     * 获取验证码
     * @param mobile 手机号码
     * @param areaCode 国际电话区号
     * @param type 类型
     */
    @GET("smsCodes")
    fun getSmsCode(@Query("mobile") mobile: String,
                   @Query("areaCode") areaCode: String,
                   @Query("type") type: Int,
                   ): Observable<BaseHttpResponse>

    /**
     * 注册
     */
    @POST("users")
    fun register(@Body jsonBody: RequestBody): Observable<BaseHttpResponse>

    /**
     * 登陆
     */
    @POST("tokens")
    fun login(@Body jsonBody: RequestBody): Observable<LoginResponse>

    /**
     * 刷新登录
     */
    @PUT("tokens")
    fun refreshTokens(@Body jsonBody: RequestBody): Observable<LoginResponse>

    /**
     * 退出登录
     */
    @DELETE("tokens")
    fun logout(): Observable<BaseHttpResponse>

    /**
     * 获取用户信息
     */
    @GET("users")
    fun getUserInfo(@Header("Authorization")header :String? = null): Observable<UserInfoRequest>

    /**
     * 修改用户信息
     */
    @PUT("users")
    fun setUserInfo(@Body jsonBody: RequestBody,
                    @Header("Authorization")header :String? = null
    ): Observable<UserInfoRequest>
    /**
     * 忘记密码, 修改密码
     */
    @PUT("users/password/forget")
    fun updatePassword(@Body jsonBody: RequestBody): Observable<BaseHttpResponse>

    /**
     * 添加本地文件
     */
    @Multipart
    @POST("amazonS3/upload")
    fun uploadCommonFile(@Part part: MultipartBody.Part): Observable<CommonFileResponse>

    /**
     * Multipart upload of an enclosure. MultipartBody is a subtype of RequestBody, so Kotlin picks
     * this overload over the RequestBody one below whenever the argument's static type is
     * MultipartBody.
     */
    @POST("amazonS3/enclosure")
    fun uploadEnclosure(@Body body: MultipartBody): Observable<EnclosureResponse>

    /**
     * Uploads a multipart file into the folder given by parentId, which is substituted into the
     * URL path.
     */
    @POST("amazonS3/file/{parentId}")
    fun uploadFile(@Path("parentId")parentId: Long, @Body body: MultipartBody): Observable<FileResponse>

    /**
     * Multipart file upload with no folder id in the path. The response has the same FileResponse
     * type as the folder-scoped upload above.
     */
    @POST("amazonS3/addFile")
    fun uploadFileSelf(@Body body: MultipartBody): Observable<FileResponse>

    /**
     * 七牛云上传文件
     */
    @POST("files/{parentId}")
    fun uploadQiNiuFileModel(@Path("parentId")parentId: Long,@Body jsonBody: RequestBody): Observable<FileResponse>

    /**
     * Posts to the same "enclosure" path as uploadEnclosure(RequestBody) below, but decodes the
     * reply as EnclosureResponse instead of UploadEnclosure.
     */
    @POST("enclosure")
    fun uploadQiNiuEnclosureModel(@Body jsonBody: RequestBody): Observable<EnclosureResponse>

    /**
     * Adds a file record to the personal area from a JSON body, returning the same FileResponse
     * shape as the folder-based uploads.
     */
    @POST("personalFileAndFolder/addFile")
    fun uploadQiNiuPersonalFileModel(@Body jsonBody: RequestBody): Observable<FileResponse>
    /**
     * 获取七牛云token
     */
    @GET("qiniu/token")
    fun getQiNiuInfo(): Observable<QiNiuInfoResponse>

    /**
     * All four values go into the URL path, and Retrofit rejects a null path value, so keyId must
     * be non-null despite its type. parentId and rootParentId default to 0 when omitted.
     */
    @GET("fileAndFileFolder/{keyId}/type/{type}/fileIndex/{parentId}/{rootParentId}")
    fun getNewFilesAndFolders(@Path("keyId")keyId: Long?,
                              @Path("type")type: Int,
                              @Path("parentId")parentId: Long = 0,
                              @Path("rootParentId")rootParentId: Long = 0): Observable<FilesAndFolders>

    /**
     * 修改文件夹属性
     */
    @PUT("fileFolders/updateName")
    fun updateFileFolders(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /***
     * 文件重命名
     */
    @PUT("files/updateName")
    fun updateFilesName(@Body jsonBody: RequestBody): Observable<FileResponse>

    /***
     * 新建子文件夹
     */
    @POST("fileFolders/{parentId}/addChild")
    fun newChildFolders(@Path("parentId")parentId: Long,@Body jsonBody: RequestBody): Observable<NewFolderResponse>

    /*** 新建文件文件夹 */
    @POST("fileFolders/addRoot")
    fun addRootFolder(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /*** 查询用户文件夹权限*/
    @GET("fileFolderPower/userPowerInfo")
    fun getRootFolderInfo(@Query("fileFolderId")fileFolderId: Long): Observable<RootFolderInfo>

    /*** 查询成员列表*/
    @PUT("fileFolderPower/updateUser")
    fun updateFolderMemberList(@Body jsonBody: RequestBody): Observable<FolderMemberList>

    /*** 修改文件夹设置权限*/
    @PUT("fileFolderPower/updateUserPower")
    fun updateUserPower(@Body body: RequestBody): Observable<BaseNetworkRequest>

    /*** 退出成员文件夹*/
    @DELETE("fileFolderPower/exitFileFolder")
    fun exitFileFolder(@Query("fileFolderId")fileFolderId: Long): Observable<BaseNetworkRequest>

    /*** 删除文件*/
    @HTTP(method = "DELETE", path = "fileAndFileFolder/delete", hasBody = true)
    fun deleteFileAndFolder(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /*** 移动文件或文件夹*/
    @PUT("fileAndFileFolder/newMove")
    fun moveFileAndFolder(@Body jsonBody: RequestBody): Observable<FilesAndFolders>

    /*** 搜索个人文件文件夹*/
    @PUT("fileAndFileFolder/newSearchFileFolder")
    fun searchFileFolder(@Body jsonBody: RequestBody): Observable<FilesAndFolders>

    /**
     * 获取个人文件夹和文件内容
     * @param parentId  个人文件夹显示默认为0, 其他功能显示为当前文件夹id
     * @param keyId 域吗中关键key值
     * @param type 文件夹类型
     */
    @GET("personalFileAndFolder/{parentId}/keyId/{keyId}/type/{type}")
    fun personalFileAndFolder(@Path("parentId")parentId: Long = 0,@Path("keyId")keyId: Long?,@Path("type")type: Int?): Observable<FilesAndFolders>

    /**
     * 搜索个人文件
     */
    @PUT("personalFileAndFolder/searchFileFolder")
    fun searchPersonalFileFolder(@Body jsonBody: RequestBody): Observable<FilesAndFolders>

    /**
     * Fetches team details for one company id taken from the path.
     */
    @GET("company/{companyId}/info")
    fun getTeamInfo(@Path("companyId")companyId:Long): Observable<TeamInfoResponse>

    /**
     * Sends the review result as the status query value. It targets the same URL as
     * acceptTheApplicationOfJoiningTeam, and companyId must not be null because it fills a path
     * segment.
     */
    @PUT("company/{companyId}/auditId/{auditId}")
    fun reviewJoiningTheTeam(@Path("companyId")companyId:Long?, @Path("auditId")auditId:Long, @Query("status")status:Int):Observable<BaseNetworkRequest>

    /*** 创建企业认证*/
    @POST("company")
    fun createTeam(@Body jsonBody: RequestBody): Observable<TeamInfoResponse>

    /*** 删除个人文件*/
    @HTTP(method = "DELETE", path = "personalFileAndFolder/del", hasBody = true)
    fun deletePersonalFileAndFolder(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /*** 移动个人文件*/
    @PUT("personalFileAndFolder/move")
    fun movePersonalFileAndFolder(@Body jsonBody: RequestBody): Observable<FilesAndFolders>

    /**
     * Renames a personal file from a JSON body and returns the updated FileResponse.
     */
    @PUT("personalFileAndFolder/updateFileName")
    fun updatePersonalFilesName(@Body jsonBody: RequestBody): Observable<FileResponse>

    /**
     * Renames a personal folder. Unlike the file rename above, it returns only the generic result.
     */
    @PUT("personalFileAndFolder/updateFolderName")
    fun updatePersonalFolder(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /**
     * Creates a personal folder and returns it as NewFolderResponse, the same type the
     * child-folder endpoint returns.
     */
    @POST("personalFileAndFolder/addFolder")
    fun newPersonalFolders(@Body jsonBody: RequestBody): Observable<NewFolderResponse>

    /*** 修改任务是否启动*/
    @PUT("tasks/operation/{taskId}")
    fun setTaskEnabled(@Path("taskId")taskId: Long?): Observable<OperateTask>

    /*** 删除任务*/
    @DELETE("tasks/{taskId}")
    fun deleteTask(@Path("taskId")taskId: Long?): Observable<BaseNetworkRequest>

    /*** 添加子任务*/
    @POST("subtask")
    fun addChildTask(@Body jsonBody: RequestBody): Observable<ChildTaskAddingResponse>

    /*** 获取子任务列表*/
    @GET("subtask/{taskId}")
    fun getChildTasks(@Path("taskId")taskId: Long?): Observable<ChildTaskListResponse>

    /*** 删除子任务*/
    @DELETE("subtask/{id}")
    fun deleteChildTask(@Path("id")id: Long?): Observable<BaseNetworkRequest>

    /*** 修改子任务*/
    @PUT("subtask")
    fun setChildTaskDetails(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /*** 添加任务*/
    @POST("tasks")
    fun addTask(@Body jsonBody: RequestBody): Observable<OperateTask>

    /*** 获取项目任务列表*/
    @GET("tasks/project/{projectId}")
    fun getTaskPanelData(@Path("projectId")projectId: Long?,
                         @Query("page")pageNo: Int = 1,
                         @Query("pageSize")pageSize: Int = 10,
                         @Query("type")type: Int? = 1): Observable<TaskPanelListRequest>

    // 获取用户所有项目
    @GET("project/list")
    fun getProjectList(@Query("status") status: Int?,
                       @Query("companyId") companyId:Long?,
                       @Query("pageNo") pageNo: Int,
                       @Query("pageSize") pageSize: Int = 10,
                       @Query("projectName") projectName: String? = null): Observable<ProjectList>

    // 添加/编辑项目成员及标签
    @GET("project/{projectId}/info")
    fun getProjectDetails(@Path("projectId") projectId: Long?) : Observable<ProjectRequest>

    /*** 添加任务面板*/
    @POST("taskPanels")
    fun addPanel(@Body jsonBody: RequestBody): Observable<TaskPanelRequest>

    /*** 修改面板名称*/
    @PUT("taskPanels/{panelId}")
    fun setPanelName(@Path("panelId")panelId: Long?, @Query("labelName")labelName: String): Observable<BaseNetworkRequest>

    /*** 面板排序*/
    @PUT("taskPanels/sort/{projectId}")
    fun taskPanelsSort(@Path("projectId")projectId: Long?,
                       @Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /*** 删除任务面板*/
    @DELETE("taskPanels/{panelId}")
    fun deletePanel(@Path("panelId")panelId: Long?): Observable<BaseNetworkRequest>

    /***根据项目获取标签*/
    @GET("projectTaskLabels/{projectId}")
    fun getProjectLabelList(@Path("projectId")projectId: Long?): Observable<TagListResponse>

    /*** 添加项目标签*/
    @POST("projectTaskLabels")
    fun addProjectLabel(@Body jsonBody: RequestBody): Observable<TagResponse>

    /***为任务添加标签*/
    @POST("taskLabels/{taskId}/projectLabel/{tagsId}")
    fun addTaskLabel(@Path("taskId")taskId: Long?,@Path("tagsId")tagId: Long?): Observable<BaseNetworkRequest>

    /*** 删除任务标签*/
    @DELETE("taskLabels/{taskId}/projectLabel/{tagsId}")
    fun removeTaskLabel(@Path("taskId")taskId: Long?,@Path("tagsId")tagId: Long?): Observable<BaseNetworkRequest>

    /*** 删除任务评论*/
    @DELETE("taskComments")
    fun deleteComment(@Query("id")id : Long?): Observable<BaseNetworkRequest>

    /*** 创建项目*/
    @POST("project")
    fun createProject(@Body jsonBody: RequestBody): Observable<ProjectCreation>

    /*** 获取项目成员列表*/
    @GET("company/{companyId}/member")
    fun getCompanyContactList(@Path("companyId")companyId: Long?): Observable<Contacts>

    /***创建项目时获取成员列表*/
    @GET("company/{companyId}/member")
    fun getCompanyContactListFromCore(@Path("companyId")companyId: Long?): Observable<ContactsResponse>

    /*** 获取面板任务详细信息*/
    @GET("tasks/{taskId}")
    fun getTaskDetails(@Path("taskId")taskId: Long?): Observable<TaskDetails>

    /*** 搜索任务*/
    @GET("tasks/search/{projectId}")
    fun searchTasks(@Path("projectId")projectId: Long, @Query("taskName")keyword: String?, @Query("pageNo")pageNo: Int, @Query("pageSize")pageSize: Int): Observable<TaskListResponse>

    /*** 获取成员任务列表*/
    @GET("tasks/project/panel/{panelId}")
    fun getPanelTasks(@Path("panelId")panelId: Long?, @Query("page")page: Int = 1, @Query("pageSize")pageSize: Int = 20): Observable<PanelTask>

    /**
     * Sets a task's reminder. A null date drops the date query parameter entirely, while a null
     * taskId fails because it fills the path.
     */
    @PUT("tasks/remind/{taskId}")
    fun setTaskRemindTime(@Path("taskId")taskId: Long?, @Query("date")date: Long?): Observable<BaseNetworkRequest>

    /*** 获取附件列表*/
    @GET("enclosure/{keyId}/{type}")
    fun getEnclosure(@Path("keyId")keyId: Long?, @Path("type")type: Int): Observable<EnclosureTaskResponse>

    /*** 获取任务评论*/
    @GET("taskComments/{taskId}")
    fun getTaskComments(@Path("taskId")taskId: Long?): Observable<TaskCommentsRequest>

    /*** 获取任务动态信息*/
    @GET("dynamic/getTaskDynamic")
    fun getTaskDynamic(@Query("taskId")taskId: Long?, @Query("pageNo")pageNo: Int, @Query("pageSize")pageSize: Int = 10): Observable<TaskDynamicResponse>

    /*** 修改任务信息*/
    @PUT("tasks/{taskId}")
    fun modifyTaskDetails(@Path("taskId")taskId: Long?,
                          @Body jsonBody: RequestBody): Observable<OperateTask>

    /*** 修改任务成员*/
    @POST("taskConcerns/appMember")
    fun modifyTaskParticipant(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /**
     * Posts a comment from a JSON body and returns it as TaskCommentRequest.
     */
    @POST("taskComments")
    fun sendTaskComment(@Body jsonBody: RequestBody): Observable<TaskCommentRequest>

    /**
     * Deletes one enclosure by id. A null id cannot fill the path and fails before any request is
     * sent.
     */
    @DELETE("enclosure/{id}")
    fun deleteEnclosure(@Path("id")enclosureId: Long?): Observable<BaseNetworkRequest>

    /*** 修改任务循环方式*/
    @PUT("tasks/loop/{taskId}")
    fun setTaskLoop(@Path("taskId")taskId: Long?, @Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /**
     * Rename overload that carries the new name in the URL path. Retrofit percent-encodes the
     * name, including any slash, so it stays a single path segment.
     */
    @PUT("amazonS3/file/rename/{id}/{newFileName}")
    fun updateFile(@Path("id")id: Long?,@Path("newFileName")newFileName: String): Observable<FileResponse>

    /**
     * Rename overload that sends a JSON body instead. Kotlin chooses between the two updateFile
     * methods by their parameter lists.
     */
    @PUT("files")
    fun updateFile(@Body jsonBody: RequestBody): Observable<FileResponse>

    /**
     * JSON variant of uploadEnclosure. It is used when the argument is a plain RequestBody rather
     * than a MultipartBody.
     */
    @POST("enclosure")
    fun uploadEnclosure(@Body jsonBody: RequestBody): Observable<UploadEnclosure>

    /**
     * Registers the device push token from a JSON body under the tokens path.
     */
    @POST("tokens/savePush")
    fun postPushToken(@Body body: RequestBody) : Observable<BaseNetworkRequest>

    /**
     * Lists the teams available to the current user. It takes no parameters.
     */
    @GET("company/list")
    fun getTeamList(): Observable<TeamListResponse>

    /**
     * Paged dynamic feed. When parentType or parentTypeId is null, it is omitted from the query,
     * and pageSize defaults to 10.
     */
    @GET("dynamic")
    fun getDynamic(@Query("parentType") parentType: Int? = null,
                   @Query("parentTypeId") parentTypeId: Long? = null,
                   @Query("pageNo") pageNo: Int,
                   @Query("pageSize") pageSize: Int = 10) : Observable<Dynamic>

    /*** 修改面板任务排序*/
    @PUT("taskPanels/taskSort")
    fun dragProjectTask(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /**
     * POST with no body. The company id in the path is all the server receives.
     */
    @POST("company/{companyId}/uuid")
    fun getCompanyInvitationLink(@Path("companyId")companyId: Long?) : Observable<InvitationLink>

    @GET
    fun getCountryName(@Url url: String = "http://api.wipmania.com/json") : Observable<Location>

    // 更新app版本号
    @GET("versionNo/getVersionNo")
    fun getNewVersion() : Observable<VersionResponse>

    /**
     * Fetches the organisational structure of the company given in the path.
     */
    @GET("company/{companyId}/structure")
    fun getCompanyStructure(@Path("companyId")companyId: Long?) : Observable<CompanyStructure>

    /**
     * Fetches the company settings. It uses a different path suffix from getTeamInfo and a
     * different response type.
     */
    @GET("company/{companyId}/information")
    fun getCompanySettingInfo(@Path("companyId")companyId: Long?) : Observable<CompanySetting>

    // 同意加入公司
    @PUT("company/{companyId}/auditId/{auditId}")
    fun acceptTheApplicationOfJoiningTeam(@Path("companyId")companyId: Long?,@Path("auditId")auditId: Long?,@Query("status")status: Int) : Observable<BaseNetworkRequest>

    /**
     * The path argument fills one segment after "dynamic/". It is percent-encoded, so a value with
     * "/" does not add segments. Every null optional filter is left out of the query, and pageSize
     * defaults to 20 here rather than 10.
     */
    @GET("dynamic/{path}")
    fun getDynamic(@Path("path")path:String,
                   @Query("parentType") parentType: Int? = null,
                   @Query("parentTypeId") parentTypeId: Long? = null,
                   @Query("companyId") companyId: Long? = null,
                   @Query("originatorType") originatorType: String? = null,
                   @Query("pageNo") pageNo: Int,
                   @Query("pageSize") pageSize: Int = 20) : Observable<Dynamic>

    /**
     * Lists the approval templates of one company.
     */
    @GET("approvalTemplates/company/{companyId}")
    fun getApprovalTemplates(@Path("companyId")companyId: Long?) : Observable<ApprovalTemplateRequest>

    /**
     * Approval lists sent to the user, with type as a query value. Paging is pageNo plus pageSize,
     * defaulting to 10.
     */
    @GET("approvalUserApplys/approval/company/{companyId}")
    fun getApprovalList(@Path("companyId")companyId: Long?,
                        @Query("type")type:Int,
                        @Query("pageNo") pageNo: Int,
                        @Query("pageSize") pageSize: Int = 10) : Observable<Approval>

    /**
     * Same paging as getApprovalList, but type is a path segment here, so it always appears in the
     * URL.
     */
    @GET("approvalUserApplys/all/company/{companyId}/{type}")
    fun getApprovalAllList(@Path("companyId")companyId: Long?,
                        @Path("type")type:Int,
                        @Query("pageNo") pageNo: Int,
                        @Query("pageSize") pageSize: Int = 10) : Observable<Approval>

    /**
     * Lists applications the user submitted, filtered by the type query value and paged like the
     * approval lists above.
     */
    @GET("approvalUserApplys/submitted/company/{companyId}")
    fun getMyApplicationList(@Path("companyId")companyId: Long?,
                           @Query("type")type:Int,
                           @Query("pageNo") pageNo: Int,
                           @Query("pageSize") pageSize: Int = 10) : Observable<Approval>

    /**
     * Unlike most ids here, the application id is an Int.
     */
    @GET("approvalUserApplys/{applyId}")
    fun getApprovalDetails(@Path("applyId")applicationId: Int) : Observable<ApprovalDetails>

    /**
     * Applies an approval action described by the JSON body to the application in the path.
     */
    @PUT("approvalUserApplys/{applyId}")
    fun operateApproval(@Path("applyId")applicationId: Int,
                        @Body jsonBody: RequestBody) : Observable<BaseNetworkRequest>

    /**
     * Creates an application from a JSON body and returns ApplicationCreation.
     */
    @POST("approvalUserApplys")
    fun createApplication(@Body jsonBody: RequestBody) : Observable<ApplicationCreation>

    /**
     * Asks the server for the duration between start and end. Both are passed through as
     * caller-formatted strings.
     */
    @GET("approvalUserApplys/getTime")
    fun getDurtionTime(@Query("companyId")companyId: Long?,
                       @Query("start")start: String,
                       @Query("end")end: String) : Observable<DurtionTime>

    /**
     * Lists attendance classes for the company in the path.
     */
    @GET("attendanceClasses/{companyId}")
    fun getAttendanceClasses(@Path("companyId")companyId: Long?) : Observable<AttendanceSettingResponse>

    /**
     * Fetches the settings of one attendance class.
     */
    @GET("attendanceClasses/class/{classId}")
    fun getClassDetail(@Path("classId")classId: Long?) : Observable<ClassSettingResponse>

    /**
     * classId defaults to -1 rather than null, because a null path value would make the call fail.
     */
    @GET("company/{companyId}/attendance/{attendanceClassesId}/members")
    fun getMembers(@Path("companyId")companyId: Long,@Path("attendanceClassesId")classId: Long? = -1) : Observable<ClassMemberResponse>

    /**
     * Lists the attendance Wi-Fi entries. It takes no parameters.
     */
    @GET("attendanceWifi/getList")
    fun getWifi() : Observable<WifiDataResponse>

    /**
     * Submits an attendance class definition built by the caller as a JSON body.
     */
    @POST("attendanceClasses")
    fun commitClasses(@Body body:RequestBody) : Observable<BaseNetworkRequest>

    /**
     * Deletes one attendance class by id.
     */
    @DELETE("attendanceClasses/class/{classId}")
    fun deleteClass(@Path("classId")classId: Long?) : Observable<BaseNetworkRequest>

    /**
     * Saves a Wi-Fi entry from a JSON body.
     */
    @POST("attendanceWifi/saveWifi")
    fun saveWifi(@Body body:RequestBody) : Observable<BaseNetworkRequest>

    /**
     * A null id leaves the id query parameter off, so the request still goes out without it.
     */
    @DELETE("attendanceWifi/deleteWifi")
    fun deleteWifi(@Query("id")id:Int?) : Observable<BaseNetworkRequest>

    /**
     * Fetches attendance info for the current user. It takes no parameters.
     */
    @GET("attendanceRecord")
    fun getAttendanceInfo() : Observable<AttendanceInfoResponse>

    /**
     * Fetches the current attendance record status.
     */
    @GET("attendanceRecord/record")
    fun getAttendanceStatus() : Observable<AttendanceStatusResponse>

    /**
     * Records a clock-in. It sends only the companyId query value and no body.
     */
    @POST("attendanceRecord")
    fun attend(@Query("companyId") companyId: Long) : Observable<AttendanceResponse>

    /**
     * Declared as GET even though it changes state. The Boolean status is written into the query
     * as true or false.
     */
    @GET("attendanceClasses/id/status")
    fun modifyAttendanceStatus(@Query("id")id: Long?,@Query("status")status: Boolean) : Observable<BaseNetworkRequest>

    /**
     * Daily attendance counts for the caller-formatted dayDate string.
     */
    @GET("attendanceReport/record/count/day")
    fun getDailyStatistics(@Query("dayDate")dayDate: String) : Observable<DailyStatisticsResponse>

    /**
     * Monthly attendance counts for the caller-formatted monthDate string.
     */
    @GET("attendanceReport/record/count/month")
    fun getMonthlyStatistics(@Query("monthDate")monthDate: String) : Observable<MonthlyStatisticsResponse>

    /**
     * The current user's own monthly counts, keyed by the same monthDate string format.
     */
    @GET("attendanceReport/count")
    fun getMyMonthlyStatistics(@Query("monthDate")monthDate: String) : Observable<PersonalMonthlyStatisticsResponse>

    /**
     * The id default reads BaseParameters.userId each time the method is called. If that value is
     * null, the id query parameter is omitted.
     */
    @GET("attendanceRecord/app/record/date/id")
    fun getPersonalAttendanceRecord(@Query("date")date:String,@Query("id")id:Long? = BaseParameters.userId) : Observable<PersonalAttendanceRecord>

    /**
     * Per-person breakdown behind getDailyStatistics, for the same dayDate.
     */
    @GET("attendanceReport/record/count/dayDetail")
    fun getDailyStatisticsDetails(@Query("dayDate")dayDate:String) : Observable<DailyStatisticsDetailsResponse>

    /**
     * Posts a field clock-in described by a JSON body.
     */
    @POST("attendanceOutside")
    fun fieldClock(@Body jsonBody: RequestBody) : Observable<FieldAttendance>

    /**
     * Fetches field sign-in counts. It takes no parameters.
     */
    @GET("attendanceOutside/date/all/times")
    fun getFieldSignInTimes() : Observable<FieldClockTimesResponse>

    /**
     * Paged field-attendance records. A null monthDate or type is dropped from the query, so only
     * paging is sent by default.
     */
    @GET("attendanceOutside/date/all")
    fun getFieldAttendanceRecord(@Query("pageNo")pageNo: Int,@Query("pageSize")pageSize: Int = 10,@Query("monthDate")date:String? = null,@Query("type")type:Int? = null) : Observable<FieldAttendanceRecord>

    /**
     * Lists the exceptional attendance entries for a date string and a type code.
     */
    @GET("attendanceRecord/getNotFormalDetail")
    fun getMyMonthlyStatisticsException(@Query("date")date:String,@Query("type")type: Int) : Observable<AttendanceExceptionResponse>

    /**
     * 获取待办
     */
    @GET("users/{companyId}/things")
    fun getAffairs(@Path("companyId") companyId: Long?) : Observable<AffairsResponse>

    /**
     * 获取日志列表
     */
    @GET("workReport/mailbox")
    fun getWorkReportList(@Query("type")type:Int,@Query("pageNo")pageNo:Int, @Query("pageSize")pageSize:Int = 10) : Observable<WorkReport>

    /**
     * Submits a work report from a JSON body.
     */
    @POST("workReport")
    fun commitReport(@Body jsonBody: RequestBody) : Observable<BaseNetworkRequest>

    /**
     * Fetches one report by id. A null id omits the id query parameter.
     */
    @GET("workReport/mailbox/detail")
    fun getReportDetail(@Query("id")id: Long?) : Observable<ReportDetail>

    /**
     * Fetches the notice count. It takes no parameters.
     */
    @GET("notice/user/notice/count")
    fun getNoticeCount() : Observable<CountRequest>

    /**
     * Paged notice list filtered by type, with pageSize defaulting to 10.
     */
    @GET("notice/user/notice")
    fun getNoticeList(@Query("type") type: Int, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int = 10) : Observable<NoticeList>

    /**
     * Marks one notice by the id in its path.
     */
    @PUT("notice/id/update/{noticeId}")
    fun markSingleNotice(@Path("noticeId") noticeId: Long?) : Observable<BaseNetworkRequest>

    /**
     * POST with no parameters or body. It marks every notice at once.
     */
    @POST("notice/ids/all")
    fun markAllNotice() : Observable<BaseNetworkRequest>

    /**
     * Fetches a meeting by the meetingId query value.
     */
    @GET("meeting")
    fun getMeetingDetails(@Query("meetingId") meetingId:Long?) : Observable<MeetingDetails>

    /**
     * Creates a meeting and returns it in the same MeetingDetails form used by getMeetingDetails.
     */
    @POST("meeting")
    fun createMeeting(@Body jsonBody: RequestBody) : Observable<MeetingDetails>

    /**
     * Lists the members of one meeting.
     */
    @GET("meetingMember")
    fun getMeetingMember(@Query("meetingId") meetingId:Long?) : Observable<MeetingMember>

    /**
     * Uses the same enclosure path as getEnclosure, with type defaulting to 2 and the reply
     * decoded as MeetingFile.
     */
    @GET("enclosure/{keyId}/{type}")
    fun getMeetingFile(@Path("keyId") meetingId: Long?, @Path("type") type: Int = 2) : Observable<MeetingFile>

    /**
     * companyId defaults to BaseParameters.companyId, read at call time. It is dropped from the
     * query if null.
     */
    @GET("meetingRoom/getList")
    fun getMeetingRoomList(@Query("companyId")companyId: Long? = BaseParameters.companyId) : Observable<MeetingRoomList>

    /**
     * pageNo defaults to 1, and the page size goes out under the query name "pages". companyId
     * falls back to BaseParameters.companyId when omitted.
     */
    @GET("meetingMember/getMemberIdList")
    fun getPersonalMeetingList(@Query("status")status: Int,@Query("pageNo")pageNo:Int = 1,@Query("pages")pages: Int = 10,@Query("companyId")companyId: Long? = BaseParameters.companyId) : Observable<PersonalMeeting>

        /**
     * 获取公告列表
     */
    @GET("proclamation/{companyId}/list")
    fun getAnnouncementList(@Path("companyId")companyId: Long,@Query("pageNo") pageNo: Int,@Query("pageSize") pageSize: Int = 10,@Query("type") type: Int,@Query("status") status: Int = 1) : Observable<AnnouncementList>

    /**
     * Publishes a proclamation from a JSON body.
     */
    @POST("proclamation")
    fun commitAnnouncement(@Body jsonBody: RequestBody) : Observable<BaseNetworkRequest>

    /**
     * Fetches one proclamation by a non-null id.
     */
    @GET("proclamation/{proclamationId}/info")
    fun getNoticeDetail(@Path("proclamationId") proclamationId: Long) : Observable<AnnouncementDetail>

    /**
     * 获取笔记本列表
     */
    @GET("notebook")
fun getNoteBooksList() :Observable<NoteBooks>

    /**
     * 创建笔记本
     */
    @POST("notebook")
    fun addNoteBooks( @Body jsonBody: RequestBody) :Observable<BaseNetworkRequest>

    /**
     * 获取笔记列表
     */
    @GET("note/list")
    fun getNoteList(@Query("noteBookId") noteBookId: Long, @Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int = 10) : Observable<Note>

    /**
     * 获取笔记详情
     */
    @GET("note/{noteId}/info")
    fun getNoteDetail(@Path("noteId")noteId: Long?) : Observable<NoteDetail>

    /**
     * 新建笔记
     */
    @POST("note")
    fun addNote(@Body jsonBody: RequestBody) :Observable<BaseNetworkRequest>

    /**
     * 删除笔记
     */
    @DELETE("note/{noteId}")
    fun deleteNote(@Path("noteId")noteId:Long) : Observable<BaseNetworkRequest>

    /**
     * 删除笔记本
     */
    @DELETE("notebook")
    fun deleteNoteBook(@Query("noteBookId")noteBookId: Long) : Observable<BaseNetworkRequest>

    /**
     * 查看日程
     */
    @GET("agenda/queryLists")
    fun getScheduleData(@Query("companyId")companyId: Long?,
                        @Query("dateString")dateString: String,
                        @Query("type")type: Int) :Observable<Schedule>

    /**
     * 添加日程
     */
    @POST("agenda")
    fun createSchedule(@Body jsonBody: RequestBody) :Observable<BaseNetworkRequest>

    /**
     * Saves the workbench task order sent in the JSON body.
     */
    @PUT("taskPanels/workbenchTaskSort")
    fun dragDeskTask(@Body jsonBody: RequestBody): Observable<BaseNetworkRequest>

    /**
     * Paged desk tasks filtered by status. A null companyId is left out of the query.
     */
    @GET("tasks/taskPage")
    fun getDeskTasksByPage(@Query("companyId") companyId: Long? = null,
                   @Query("status") status: Int,
                   @Query("pageNo") pageNo: Int = 1,
                   @Query("pageSize") pageSize: Int = 10) : Observable<DeskPanelTask>

    /**
     * Removes the user from the company. companyId defaults to BaseParameters.companyId and must
     * be non-null, since it fills the path.
     */
    @DELETE("company/{companyId}/member")
    fun exitTeam(@Path("companyId") companyId: Long? = BaseParameters.companyId) : Observable<ExitTeam>

    /**
     * Desk task list with sorting. pageNo and pageSize default to 1 and 10.
     */
    @GET ("tasks")
    /**
     * Both companyId and sortType default to null and are then omitted from the query string.
     */
    fun getDeskTasks(@Query("companyId") companyId: Long? = null,
                     @Query("sortType") sortType: Int? = null,
                     @Query("pageNo") pageNo: Int = 1,
                     @Query("pageSize") pageSize: Int = 10): Observable<DeskTask>

    /**
     * Fetches every dynamic entry, with the reply decoded only into the generic BaseNetworkRequest
     * type.
     */
    @GET ("dynamic/getDynamicAll")
    /**
     * All three parameters are Strings, so callers must convert numbers to text before calling.
     */
    fun getDynamicAll(@Query("companyId") companyId: String, @Query("pageNo") pageNo: String, @Query("pageSize") pageSize: String): Observable<BaseNetworkRequest>
}
