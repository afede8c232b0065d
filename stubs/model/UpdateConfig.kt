// Stand-in for UpdateAppUtils' UpdateConfig (com.teprinciple:updateapputilsx, not served by any
// registry): how the update is offered.
package model

data class UpdateConfig(
    // A forced update's dialog has no cancel button and cannot be dismissed.
    var force: Boolean = false
)
