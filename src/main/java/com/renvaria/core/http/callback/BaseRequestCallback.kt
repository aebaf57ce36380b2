/*
 * Abstract base that stores an optional request code, null by default.
 */
package com.renvaria.core.http.callback

abstract class BaseRequestCallback<T>(val requestCode:Int?=null):IOnRequestCallback<T> {
}
