package printer.weldevik

/** Names of task types and service ids for log and error texts (see EffectUtils). */
object ServiceNames {
    fun getInfoTypeName(taskType: Int): String = EffectUtils.getInfoTypeName(taskType)

    fun getCommandNameOrNull(serviceId: Int): String = EffectUtils.getCommandNameOrNull(serviceId)

    fun nameOf(serviceId: Int): String = EffectUtils.getCommandNameOrNull(serviceId)
}
