/*
 * Base for project fragments that get their project id from the fragment arguments: start stores
 * it in a new Bundle, and getProjectId reads it back. getProjectId returns null only when the
 * arguments are null.
 */
package com.renvaria.desk.project

import android.os.Bundle
import org.norridor.common.fragment.LateInitFragment

open class BaseProjectFragment : LateInitFragment() {


    companion object {

        private const val PROJECT_ID_KEY = "project_id"

        fun <T : BaseProjectFragment> start(fragment: T, projectId: Long): T {
            fragment.arguments = Bundle().apply { putLong(PROJECT_ID_KEY, projectId) }
            return fragment
        }

        fun getProjectId(arguments: Bundle?): Long? {
            return arguments?.getLong(PROJECT_ID_KEY)
        }
    }
}
