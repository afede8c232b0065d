/*
 * A singleton callback that takes an Int and prints it to standard output.
 */
package com.jaldedex.ringtone.maker.dialog

object MsgDialogCallback:(Int)->Unit{
    override fun invoke(value: Int) {
        println(value)
    }
}
