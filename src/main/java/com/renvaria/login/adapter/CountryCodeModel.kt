/*
 * Adapts a TelephoneCodeModel into an IndexableEntity so the indexable list can group and sort
 * dialing codes. The field used as the index depends on the app language. Pinyin is used when
 * AppContextWrapper.isChinese() is true, and the English name is used otherwise.
 */
package com.renvaria.login.adapter

import co.rendara.base.context.AppContextWrapper
import org.norridor.common.indexablerv.IndexableEntity
import org.norridor.common.model.TelephoneCodeModel

data class CountryCodeModel(
        var en: String = "",
        val name: String = "",
        val short: String = "",
        val tel: String = "",
        var pinyin: String? = null
) : IndexableEntity {

    constructor(code: TelephoneCodeModel) : this(
            code.en,
            code.name,
            code.short,
            code.tel,
            code.pinyin
    )

    override fun setFieldIndexBy(indexField: String) {
        if (AppContextWrapper.isChinese()) {
            pinyin?.let {
                this.pinyin = it
            }
        } else {
            en = indexField
        }
    }

    override fun setFieldPinyinIndexBy(pinyin: String) {
        this.pinyin = pinyin
    }

    /**
     * For a Chinese locale, this returns null if the entry's pinyin was never set.
     */
    override fun getFieldIndexBy(): String? {
        return if (AppContextWrapper.isChinese()) {
            pinyin
        } else {
            en
        }
    }
}
