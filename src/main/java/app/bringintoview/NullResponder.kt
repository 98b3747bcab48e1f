/*
 * A private function object whose every call returns a null responder.
 */
package app.bringintoview

private object NullResponder : () -> BringIntoViewResponder? {
    override fun invoke(): BringIntoViewResponder? = null
}
