/*
 * Empty interface declaring no methods, so implementing it adds no obligations.
 */
package app.databinding.ui.list.media.picker.item;

public interface ItemContract {
}
