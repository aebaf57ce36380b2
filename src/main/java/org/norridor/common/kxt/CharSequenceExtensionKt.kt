/*
 * Thin extensions over CharSequenceHelper. setColor and setBold return SpannableString, while
 * setSize returns a plain CharSequence.
 */
package org.norridor.common.kxt

import android.text.SpannableString
import org.norridor.common.helper.CharSequenceHelper

//=============================================
// 字符串拓展
//=============================================
/**
 * 设置字体大小
 */
fun CharSequence.setSize(size: Int): CharSequence {
    return CharSequenceHelper.setSize(this, size)
}

/**
 * 设置颜色
 */
fun CharSequence.setColor(color: Int): SpannableString {
    // The fixed value 34 is forwarded unchanged to CharSequenceHelper.
    return CharSequenceHelper.setColor(this, color, 34)
}

/**
 * 设置字体加粗
 */
fun CharSequence.setBold(): SpannableString {
    return CharSequenceHelper.setBold(this)
}
