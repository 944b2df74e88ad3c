package cloud.ralsavia.core.extension

/** Runs [block] with both values when neither is null; else returns null. */
inline fun <A : Any, B : Any, R> notNull(first: A?, second: B?, block: (A, B) -> R): R? =
    if (first != null && second != null) block(first, second) else null
