/*
 * Declares an empty generic class Ref with type parameter T.
 */
package app.ui.widget

class Ref<T>
