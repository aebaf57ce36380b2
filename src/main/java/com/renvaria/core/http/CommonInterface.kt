/*
 * Wraps shared backend calls, each made through Net.getService(Service) and composed with
 * RxSchedulersHelper.network(), and hands the results to caller callbacks. The version check and
 * the push-token upload retry themselves every 10 seconds on failure. User info and the structure
 * loaders report failures to their callback instead. The three structure loaders zip the company
 * structure with a second list (company contacts or project members). The zip's combiner edits the
 * structure tree in place through the recursive set...MemberName functions and emits the same
 * object, so the callback receives a pruned tree with its members filled in.
 */
package com.renvaria.core.http

import android.os.Handler
import android.util.Log

import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.Contacts
import com.renvaria.core.entity.ProjectRequest
import com.renvaria.core.entity.User
import com.renvaria.core.entity.UserInfoRequest
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.ClassMemberResponse
import com.renvaria.core.response.VersionResponse
import com.renvaria.core.service.Service

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import org.norridor.common.model.PushTokenModel
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * A singleton with no stored mutable state; inviteCompanyStructure is a getter, so each read
 * builds a new placeholder Data.
 */
object CommonInterface {
    /**
     * 检查新版本
     */
    fun checkNewVersion(onCheckNewVersionCallback: OnCheckNewVersionCallback) {
        // The callback is only ever told about success; failures are absorbed by the retry below.
        Net.getService(Service::class.java)
            .getNewVersion()
            .compose(RxSchedulersHelper.network())
            .safeSubscribe(object : BaseNetworkObserver<VersionResponse>() {
                override fun onSuccess(t: VersionResponse) {
                    onCheckNewVersionCallback.onSuccess(t)
                }

                // super.onFailure is not called here. The same callback is passed to a fresh
                // checkNewVersion after 10 * 1000 = 10,000 ms, so attempts repeat until one
                // succeeds. Handler() with no arguments binds to the Looper of the thread running
                // onFailure.
                override fun onFailure(code: Int, message: String) {
                    Handler().postDelayed({
                        checkNewVersion(onCheckNewVersionCallback)
                    }, 1000 * 10)
                }
            })
    }

    /**
     * 用户设备信息，推送通知
     */
    fun postPushToken(token: String) {
        // BaseParameters.token is the session token, distinct from the push token argument.
        // Without a session nothing is sent, and no retry is scheduled.
        if (BaseParameters.token.isNullOrBlank()) {
            Log.d("TPush", "token isNullOrBlank")
            return
        }
        // The push token is sent as a JSON body built from PushTokenModel.
        Net.getService(Service::class.java)
            .postPushToken(RequestBodyHelper.createJsonBody(PushTokenModel(token)))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                override fun onSuccess(t: BaseNetworkRequest) {
                    Log.d("TPush", "ttt")
                }

                override fun onFailure(code: Int, message: String) {
                    Log.d("TPush", message)
                    // The retry calls postPushToken again, so it re-checks BaseParameters.token
                    // and stops once the session token becomes blank.
                    Handler().postDelayed({
                        postPushToken(token)
                    }, 1000 * 10)
                }
            })
    }

    fun getUserInfo(userInfoCallback: OnUserInfoCallback) {
        Net.getService(Service::class.java)
            .getUserInfo()
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<UserInfoRequest>() {
                override fun onSuccess(t: UserInfoRequest) {
                    userInfoCallback.onSuccess(t)
                }

                // The base failure handling runs first; the caller then learns only that the call
                // failed, with no code or message.
                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    userInfoCallback.onFailure()
                }
            })
    }

    // region 组织/项目结构
    fun getCompanyStructure(
        onCompanyStructureCallback: OnCompanyStructureCallback? = null,
        filterUserIds: LongArray? = null
    ) {
        // With no company id, no request is made and the callback is never invoked.
        if (BaseParameters.companyId == null) return
        val companyStructureObservable = Net.getService(Service::class.java)
            .getCompanyStructure(BaseParameters.companyId)
        val companyContactObservable = Net.getService(Service::class.java)
            .getCompanyContactList(BaseParameters.companyId)
        // zip emits only once both responses have arrived and pairs them one to one. t1.data is
        // wrapped as a one-element root list so the recursive setter can walk the whole tree from
        // the top department.
        Observable.zip<CompanyStructure, Contacts, CompanyStructure>(companyStructureObservable, companyContactObservable, BiFunction { t1, t2 ->
            setCompanyStructureMemberName(
                arrayListOf(t1.data),
                t2.data,
                filterUserIds
            )
            // Returning t1 works because the setter changed t1.data's members in place rather than
            // building a new tree.
            t1
        })
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<CompanyStructure>() {
                override fun onSuccess(t: CompanyStructure) {
                    onCompanyStructureCallback?.onSuccess(t)
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    onCompanyStructureCallback?.onFailure(code, message)
                }
            })
    }

    /**
     * Same flow as getCompanyStructure, but the second request is the project's details. Only
     * users listed in its members survive in the tree.
     */
    fun getProjectStructure(
        projectId: Long?,
        onCompanyStructureCallback: OnCompanyStructureCallback? = null,
        filterUserIds: LongArray? = null
    ) {
        if (BaseParameters.companyId == null) return
        val companyStructureObservable = Net.getService(Service::class.java)
            .getCompanyStructure(BaseParameters.companyId)
        val companyContactObservable = Net.getService(Service::class.java)
            .getProjectDetails(projectId)
        Observable.zip<CompanyStructure, ProjectRequest, CompanyStructure>(companyStructureObservable, companyContactObservable, BiFunction { t1, t2 ->
            setCompanyStructureProjectMemberName(
                arrayListOf(t1.data),
                t2.data.members,
                filterUserIds
            )
            t1
        })
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<CompanyStructure>() {
                override fun onSuccess(t: CompanyStructure) {
                    onCompanyStructureCallback?.onSuccess(t)
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    onCompanyStructureCallback?.onFailure(code, message)
                }
            })
    }

    /**
     * For each department and each of its positions, every member of that department whose
     * positionId equals the position's id gets the position appended. The entry with the same
     * userId in the flat members list gets it appended too. The walk then recurses into child
     * departments. Appending means repeated calls add the same position again.
     */
    private fun setCompanyAllPosition(
        members: ArrayList<CompanyStructure.Member?>?,
        children: List<CompanyStructure.Data?>?
    ) {
        if (members == null || children == null) return
        children.forEach {
            it?.positions?.forEach { post ->
                val memberList = it?.members?.filter { member ->
                    member?.positionId == post?.id
                }
                memberList?.forEach { member ->
                    if (member != null) {
                        if (member.positions == null) {
                            member.positions = arrayListOf(post)
                        } else {
                            member.positions!!.add(post)
                        }
                        members.find { groupMember ->
                            groupMember?.userId == member.userId
                        }?.apply {
                            if (this.positions == null) this.positions = arrayListOf(post)
                            else this.positions!!.add(post)
                        }
                    }
                }
            }
            setCompanyAllPosition(members, it?.children)
        }
    }

    /**
     * Keeps only members whose userId appears in filterData and marks those found in selectList as
     * checked. This loader has no companyId null check and passes BaseParameters.companyId
     * straight to both requests.
     */
    fun getClassStructure(
        filterData: List<ClassMemberResponse.CompanyMemberInfo>?,
        selectList: List<CompanyStructure.Member>?,
        onCompanyStructureCallback: OnCompanyStructureCallback? = null
    ) {
        val companyStructureObservable = Net.getService(Service::class.java)
            .getCompanyStructure(BaseParameters.companyId)
        val companyContactObservable = Net.getService(Service::class.java)
            .getCompanyContactList(BaseParameters.companyId)
        Observable.zip<CompanyStructure, Contacts, CompanyStructure>(companyStructureObservable, companyContactObservable, BiFunction { t1, t2 ->
            setClassMemberStructureMemberName(
                arrayListOf(t1.data),
                t2.data,
                filterData,
                selectList
            )
            t1
        })
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<CompanyStructure>() {
                override fun onSuccess(t: CompanyStructure) {
                    onCompanyStructureCallback?.onSuccess(t)
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    onCompanyStructureCallback?.onFailure(code, message)
                }
            })
    }

    // endregion

    private val inviteCompanyStructure
        get() = CompanyStructure.Data(
            -1, null, null, "邀请新同事", "", -1, null,
            "", "", "", "", "", "", -1, -1, "",
            arrayListOf(),
            arrayListOf(),
            ArrayList()
        )

    // region 设置组织项目成员名字
    /**
     * 设置成员名称
     */
    fun setCompanyStructureMemberName(
        data: List<CompanyStructure.Data?>?,
        contacts: List<Contacts.Data?>?,
        filterUserIds: LongArray?
    ) {
        // The members list must support iterator.remove, since members are dropped while walking
        // it. For each member the order is: drop it if filtered, drop it if its contact is
        // inactive, otherwise fill in its details.
        data?.forEach { data ->
            data?.members?.let {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (filterUserIds != null) {
                        // A member with a null userId is compared as -1L, so a filter containing
                        // -1 also removes members without an id. Example: filterUserIds [7, 9]
                        // removes users 7 and 9 from every department.
                        if (filterUserIds.contains(next?.userId ?: -1L)) {
                            // 过滤成员
                            iterator.remove()
                            continue
                        }
                    }
                    // Removal happens when any contact with this user id has status 0. The lookup
                    // below instead takes the first contact with the id, whatever its status.
                    if (contacts?.firstOrNull { contacts ->
                            (contacts?.user?.id == next?.userId) && (contacts?.status == 0)
                        } != null) {
                        iterator.remove()
                        continue
                    }
                    // When no contact matches, the member is kept, but its name, update date,
                    // avatar and mobile are set to null.
                    val user = contacts?.firstOrNull { contacts ->
                        contacts?.user?.id == next?.userId
                    }?.user
                    next?.apply {
                        userName = user?.name
                        updateDate = user?.updateDate
                        avatar = user?.avatar
                        mobile = user?.mobile
                        // Positions are replaced with the department's position matching
                        // positionId, or an empty list when none matches.
                        positions = ArrayList(listOfNotNull(data.positions?.firstOrNull { position ->
                            position?.id == next?.positionId
                        }))
                    }
                }
            }
            // Recurses into the child departments with the same contacts and filter, after this
            // department's own members are done.
            setCompanyStructureMemberName(data?.children, contacts, filterUserIds)
        }
    }

    /**
     * 设置项目成员名称
     */
    fun setCompanyStructureProjectMemberName(
        data: List<CompanyStructure.Data?>?,
        projectMember: ArrayList<User?>?,
        filterUserIds: LongArray?
    ) {
        // Unlike the company variant, a member missing from the project list is removed instead of
        // being kept with null details.
        data?.forEach { data ->
            data?.members?.let {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()

                    if (filterUserIds != null) {
                        if (filterUserIds.contains(next?.userId ?: -1L)) {
                            // 过滤成员
                            iterator.remove()
                            continue
                        }
                    }

                    // Project members are plain User objects, matched on id with no status check.
                    val user = projectMember?.firstOrNull { contact ->
                        contact?.id == next?.userId
                    }
                    // Only members who belong to the project survive. For example, if the project
                    // lists users 3 and 5, every other member of every department is removed.
                    if (user == null) {
                        iterator.remove()
                        continue
                    }
                    next?.apply {
                        userName = user.name
                        updateDate = user.updateDate
                        avatar = user.avatar
                        mobile = user.mobile
                        positions = ArrayList(listOfNotNull(data.positions?.firstOrNull { position ->
                            position?.id == next?.positionId
                        }))
                    }
                }
            }
            setCompanyStructureProjectMemberName(data?.children, projectMember, filterUserIds)
        }
    }

    /**
     * 设置班级成员名称
     */
    fun setClassMemberStructureMemberName(
        data: List<CompanyStructure.Data?>?,
        contacts: List<Contacts.Data?>?,
        filterData: List<ClassMemberResponse.CompanyMemberInfo?>?,
        selectList: List<CompanyStructure.Member?>?
    ) {
        // Works in two passes: forEach marks members to discard by nulling their userId, then
        // removeAll drops them, so the list is not changed while it is being walked.
        data?.forEach { data ->
            data?.members?.forEach { member ->
                if (filterData?.find { filter ->
                        filter?.userId == member?.userId
                    } != null) {
                    // A member kept by filterData but missing from contacts gets its name, update
                    // date, avatar and mobile set to null.
                    val user = contacts?.find { contact ->
                        contact?.user?.id == member?.userId
                    }?.user
                    val selectMember = selectList?.find { selectMember ->
                        selectMember?.userId == member?.userId
                    }
                    member?.apply {
                        userName = user?.name
                        updateDate = user?.updateDate
                        avatar = user?.avatar
                        mobile = user?.mobile
                        // isChecked is only ever set to true here, never cleared, so members that
                        // were already checked stay checked.
                        if (selectMember != null) this.isChecked = true
                    }
                } else {
                    // Nulling userId is the marker that the removeAll below acts on.
                    member?.userId = null
                }
            }
            // Members whose userId was already null before the first pass are removed as well.
            data?.members?.removeAll {
                it?.userId == null
            }
            // Recurses into child departments with the same contacts, filter and selection.
            setClassMemberStructureMemberName(data?.children, contacts, filterData, selectList)
        }
    }
    // endregion
}
