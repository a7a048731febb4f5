/*
 * Pairs a model index with its DecorationType and holds no logic.
 */
package app.ar

import decoration.DecorationType

class ArThreeDimenEntry(val modelIndex: Int, val modelType: DecorationType) {}
