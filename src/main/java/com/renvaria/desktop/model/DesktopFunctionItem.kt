package com.renvaria.desktop.model

/**
 * 桌面功能点model类
 */
data class DesktopFunctionItem(var itemName: String, var itemPicRes: Int, var tag: String)
