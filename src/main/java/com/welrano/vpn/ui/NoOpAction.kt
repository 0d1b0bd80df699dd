/*
 * A do-nothing action, used where no ad setup should run.
 */
package com.welrano.vpn.ui

object NoOpAction : () -> Unit {
    override fun invoke(){}
}
