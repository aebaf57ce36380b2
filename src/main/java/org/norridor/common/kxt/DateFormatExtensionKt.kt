/*
 * Formats a nullable timestamp through DateFormatHelper.
 */
package org.norridor.common.kxt

import org.norridor.common.helper.DateFormatHelper

//=============================================
// 时间拓展
//=============================================
/**
 * @param format 默认格式化为 yyyy-MM-dd\tHH:mm
 */
fun Long?.toDate(format: String = "yyyy-MM-dd\tHH:mm"): String {
    // The default pattern puts a tab between date and time.
    return DateFormatHelper.formatDate(this, format)
}
