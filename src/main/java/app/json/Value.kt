package app.json

/** A JSON number kept as its text, so no precision is lost on the way through. */
class Value(val value: String) {
    override fun toString() = value
}
