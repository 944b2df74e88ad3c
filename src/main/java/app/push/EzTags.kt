package app.push

import cloud.ralsavia.android.model.EZTag
import util.PushAttributes

/** Tags of the user's MSISDN: the SDK hashes it, as the environment marks it sensitive. */
object EzTags {
    fun msisdnTag() = EZTag(PushAttributes.MSISDN, SecuredPreferences.getMsisdn())

    fun msisdnCorrectionTag() = EZTag("msisdn_correction", SecuredPreferences.isMsisdnCorrection().toString())
}
