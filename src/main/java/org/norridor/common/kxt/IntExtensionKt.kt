package org.norridor.common.kxt

/**
 * Caps badge counts, so 100 becomes "99+" and 99 stays "99".
 */
fun Int.toDefaultReadNum(): String {
    return if (this > 99) "99+" else this.toString()
}
