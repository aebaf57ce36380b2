/*
 * Finds the device manufacturer and opens that vendor's auto-start or background-management
 * settings screen. It also defines the manufacturer and channel name constants that PushUtils
 * compares against. The launch builds a launcher intent and picks a target component by
 * manufacturer string, and on some branches by API level. Any failure to start the activity is
 * caught and ignored.
 */
package com.renvaria

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

object OSPushUtil {

    const val XIAO_MI = "Xiaomi"
    const val HUAWEI = "HUAWEI"
    const val MEIZU = "Meizu"
    const val OPPO = "OPPO"
    const val LETV = "Letv"
    const val VIVO = "vivo"
    const val SAMSUNG = "samsung"

    const val UMENG = "umeng"
    const val FIREBASE = "firebase"
    const val ULONG = "ulong"


    /**
     * Returns Build.MANUFACTURER unchanged. The when branches here and in PushUtils compare it
     * exactly and case-sensitively, so a differently capitalised name falls to the else branch.
     */
    fun getMobileType(): String {
        return Build.MANUFACTURER
    }

    /**
     * 按手机品牌打开自启动/后台管理设置页面
     *
     * @param context
     */
    fun startBackstageManagementActivity(context: Context) {
        val currentapiVersion = Build.VERSION.SDK_INT
        val mobileType = getMobileType()

        // Below API 23 the method returns without launching anything, unless the manufacturer
        // equals the OPPO constant. For example, API 22 with manufacturer "OPPO" continues, while
        // API 22 with "vivo" returns.
        if (mobileType != OPPO && currentapiVersion < Build.VERSION_CODES.M)
            return
        // Every exception is swallowed, including a missing target activity, so on failure the
        // call simply does nothing.
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            Log.d("PushDevice", "******************当前手机型号为：$mobileType")
            var componentName: ComponentName? = null
            when (mobileType) {
                XIAO_MI -> componentName = ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity")
                // This branch sets a custom action and leaves componentName null, so the intent is
                // resolved by action and launcher category instead of by an explicit component.
                LETV -> intent.action = "com.letv.android.permissionautoboot"
                OPPO -> componentName = ComponentName("com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity")
                VIVO -> componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity")
                // API 24 is the cut-over between the two vendor permission screens.
                MEIZU -> componentName = if (currentapiVersion >= 24) {
                    ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity")
                } else {
                    ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity")
                }
                ULONG -> componentName = ComponentName("com.yulong.android.coolsafe", // 包名
                        ".ui.activity.autorun.AutoRunListActivity")
                SAMSUNG -> {
                    if (currentapiVersion < 24) {
                        componentName = ComponentName.unflattenFromString("com.android.packageinstaller/.permission.ui.ManagePermissionsActivity")
                    } else {
                        componentName = ComponentName("com.samsung.android.lool",
                                "com.samsung.android.sm.ui.battery.BatteryActivity")
                    }
                }
                // Screens are chosen by API level: 26 and above, 23 to 25, and lower.
                HUAWEI -> {
                    if (currentapiVersion >= 26) {
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity")
                    } else if (currentapiVersion >= 23) {
                        // 华为的权限管理页面
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity")
                    } else {
                        componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.process.ProtectActivity")
                    }
                }
                else -> // 默认跳转到自带权限管理
                    componentName = ComponentName.unflattenFromString("com.android.packageinstaller/.permission.ui.ManagePermissionsActivity")
            }
            // Assigns whatever the branch chose; it is null only in the LETV case.
            intent.component = componentName
            context.startActivity(intent)
        } catch (e: Exception) {
        }

    }

}
