/*
 * Empty class with no fields or methods; it binds and stores nothing.
 */
package app.databinding.ui.list.media.picker.item;

public class ItemBindingStub {
}
