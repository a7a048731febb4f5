package app.ar

import app.aroptions.DecorationType

/**
 * Pairs a model index with its decoration type; both are fixed at construction.
 */
class ArThreeDimenEntry(val modelIndex: Int, val arThreeDimenModelType: DecorationType) {}
