package time

/** The DateTime scalar under the name the consumption adapters import. */
typealias DateTime = datetime.DateTime
