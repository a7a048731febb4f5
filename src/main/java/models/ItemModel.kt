package models

/** A model that a ModelReader binds. */
interface ItemModel
