// Stand-in for Filament utils' Float3 (a 3-component vector).
package com.google.android.filament.utils

data class Float3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f)
