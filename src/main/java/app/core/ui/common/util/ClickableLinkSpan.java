/*
 * A ClickableSpan whose onClick does nothing, so tapping it triggers no action.
 */
package app.core.ui.common.util;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableLinkSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
    }
}
