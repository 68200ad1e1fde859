package formatting

/** The jodi of an open and a close digit, e.g. "6" and "8" give "68". */
fun joinDigits(openDigit: String, closeDigit: String): String = openDigit + closeDigit
