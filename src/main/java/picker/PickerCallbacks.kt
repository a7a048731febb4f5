package picker

/**
 * Marks the host of ImagePickerFragment. The fragment fills the host's album selection and moment
 * map, which its child grids read.
 */
interface PickerCallbacks
