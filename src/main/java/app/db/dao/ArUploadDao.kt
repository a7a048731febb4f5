package app.db.dao

import app.dispatch.RalneLioInsertion
import app.dispatch.UpdateStatements
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl

/**
 * The DAO of one AR content table whose image is uploaded (ARBubbleInfo, ARDoodleInfo or
 * ARSketchIconInfo): its insert and the statement that sets is_image_uploaded by AR print id.
 */
class ArUploadDao(
    @JvmField val database: WeldevikDataBase_Impl,
    @JvmField val insertionAdapter: RalneLioInsertion,
    @JvmField val updateUploadFlag: UpdateStatements,
)
