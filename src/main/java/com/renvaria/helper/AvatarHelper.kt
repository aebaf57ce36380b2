/*
 * Picks a letter placeholder drawable from a person's name and loads an avatar image into an
 * ImageView with that placeholder. The name is turned into toneless pinyin by JPinyin, and its
 * first letter, uppercased, selects one of ic_character_a to ic_character_z. Null or blank names,
 * and pinyin starting with anything other than A to Z, fall back to ic_character_number.
 */
package com.renvaria.helper

import android.widget.ImageView

import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.renvaria.R

import org.norridor.common.kxt.loadUrl

object AvatarHelper {

    /**
     * Passes the image path and the name's letter drawable to the loadUrl extension.
     */
    fun loadAvatar(imageView: ImageView, path: String?, name: String?) {
        imageView.loadUrl(path, getAvatarImageRes(name))
    }

    /**
     * For example, a name whose pinyin starts with "zh" maps to ic_character_z, and a name
     * starting with "7" maps to ic_character_number.
     */
    fun getAvatarImageRes(name: String?): Int {
        if (name == null || name.isBlank()) {
            return R.drawable.ic_character_number
        }
        // Syllables are joined with an empty separator, but only the first character is used
        // afterwards.
        val pinyin =
            PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE)
        return when (pinyin.first().uppercaseChar().toString()) {
            "A" -> R.drawable.ic_character_a
            "B" -> R.drawable.ic_character_b
            "C" -> R.drawable.ic_character_c
            "D" -> R.drawable.ic_character_d
            "E" -> R.drawable.ic_character_e
            "F" -> R.drawable.ic_character_f
            "G" -> R.drawable.ic_character_g
            "H" -> R.drawable.ic_character_h
            "I" -> R.drawable.ic_character_i
            "J" -> R.drawable.ic_character_j
            "K" -> R.drawable.ic_character_k
            "L" -> R.drawable.ic_character_l
            "M" -> R.drawable.ic_character_m
            "N" -> R.drawable.ic_character_n
            "O" -> R.drawable.ic_character_o
            "P" -> R.drawable.ic_character_p
            "Q" -> R.drawable.ic_character_q
            "R" -> R.drawable.ic_character_r
            "S" -> R.drawable.ic_character_s
            "T" -> R.drawable.ic_character_t
            "U" -> R.drawable.ic_character_u
            "V" -> R.drawable.ic_character_v
            "W" -> R.drawable.ic_character_w
            "X" -> R.drawable.ic_character_x
            "Y" -> R.drawable.ic_character_y
            "Z" -> R.drawable.ic_character_z
            else -> R.drawable.ic_character_number
        }
    }
}
