package app.metadata

import app.emojidata.MetadataTable

/** The root metadata-list table of an emoji font, set up by its reader. */
class Builder : MetadataTable()
