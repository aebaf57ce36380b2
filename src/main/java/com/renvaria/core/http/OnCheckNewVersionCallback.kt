/*
 * Receives the version details from a successful new-version check; declares no failure path.
 */
package com.renvaria.core.http

import com.renvaria.core.response.VersionResponse

interface OnCheckNewVersionCallback {

    fun onSuccess(versionResponse: VersionResponse)

}
