/*
 * Lets subclasses use this fragment's hashCode as uniqueCode.
 */
package co.rendara.base.fragment

import org.norridor.common.fragment.LateInitFragment

open class BaseLateInitFragment : LateInitFragment() {

    protected val uniqueCode: Int get() = hashCode()

}
