/*
 * Replaces a tag's value with its secure hash in place and returns the same instance.
 */
@file:JvmName("CoreTagKt")

package cloud.ralsavia.core.data.model

import cloud.ralsavia.core.extension.toSecureHash

fun CoreTag.hashValue(licenseKey: String): CoreTag {
    // A null value stays null.
    this.value = this.value?.toSecureHash(licenseKey)
    return this
}
