package app.bluetooth

import printer.weldevik.EffectUtils

/** Name of a service id (1..65) for the log. */
fun Int.getCommandName(): String = EffectUtils.getCommandName(this)

/** Name of a task type (1..18) for the log. */
fun Int.getInfoTypeName(): String = EffectUtils.getInfoTypeName(this)
