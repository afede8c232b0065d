/*
 * Forwards radio-group selection changes to a handler lambda, which must be assigned before any
 * callback arrives.
 */
package app.listeners

import android.widget.RadioGroup

class CheckedChangeListener : RadioGroup.OnCheckedChangeListener {

    lateinit var handler: (RadioGroup, Int) -> Unit

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        handler(group, checkedId)
    }

}
