/*
 * Holds an SmpAction together with an optional result, text and number; both short constructors
 * leave number at 0 and fill in only the result or only the text.
 */
package app.crypto.state

internal class SmpMessage {

    var action: SmpAction

    var result: SmpResult? = null

    var text: String? = null

    var number: Int = 0

    constructor(action: SmpAction, result: SmpResult) : this(action, result, null, 0, null)

    constructor(action: SmpAction, text: String?) : this(action, null, text, 0, null)

    constructor(action: SmpAction, result: SmpResult?, text: String?, number: Int, extra: String?) {
        this.action = action
        this.result = result
        this.text = text
        this.number = number
    }
}
