// Stand-in for the card middleware's (FMW) exceptions, not served by any registry: the types
// that SmartCardConnection tells apart. See FMW.kt.
package com.brileno.filia.fmw.exceptions

class FmwInvalidDataException(message: String) : Exception(message)
class FmwInvalidParameterException(message: String) : Exception(message)
class FmwInvalidStateException(message: String) : Exception(message)

/** The card answered with an error status word, such as 0x6A82. */
open class SmartCardException(val statusWord: Int) : Exception("Card status %04X".format(statusWord))

class SmartCardBalanceException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardCertificateException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardConditionOfUseException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardDateTimestampException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardDenominationException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardFileNotFoundException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardParameterException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardPolicyViolationException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardSecurityException(statusWord: Int) : SmartCardException(statusWord)
class SmartCardTooMuchDataException(statusWord: Int) : SmartCardException(statusWord)

/** A wrong PIN: the card answered 63Cx, x tries left. */
class VerificationFailedException(val retriesLeft: Int) : SmartCardException(0x63C0 or retriesLeft)
