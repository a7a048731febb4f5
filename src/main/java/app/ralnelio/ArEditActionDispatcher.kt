/*
 * Each instance is a one-argument function whose behaviour is fixed by the caseIndex given at
 * construction. invoke casts its argument to the type that case expects, then changes
 * ArEditScreenActivity or one of its editors, and returns Unit. Case 1 handles a chosen edit
 * option. For the font, color, animation and alignment modes it builds a list of choices, wraps it
 * in a SelectableAdapter, marks the entry matching the editor's current value, installs it in one
 * shared horizontal list and shows the OK/Cancel buttons. Cases 2 to 4 are built inside case 1 and
 * passed along with those lists; they copy an editor's committed value back into its temp field.
 */
package app.ralnelio

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ar.AlignItem
import app.ar.AlignType
import app.ar.AnimItem
import app.ar.AnimationType
import app.ar.ArEditItem
import app.ar.BackgroundFilterItem
import app.ar.FontItem
import app.ar.FrameItem
import app.ar.ModelState
import app.ar.PreviewItem
import app.ar.actions.ActionLambda
import app.ar.editors.ActionCallback
import app.jalnetec.display.PrintContentType
import app.jalnetec.state.DialogUtils
import app.ar.runner.ActivityRunner
import app.device.connection.DismissClickListener
import app.dispatch.ConnectionState
import app.dispatch.FilterListener
import app.dispatch.MultiHolder
import app.imageeditor.ui.EditorCallback
import app.imageeditor.ui.ScreenActionHandler
import app.imageeditor.ui.SelectableAdapter
import app.text.MessageBuilder
import app.overlay.IconItem
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity

/**
 * caseIndex is read on every invoke and never changes, so one instance always runs the same
 * branch; any value not matched by 0 to 10 falls to the else branch, which expects an IconItem.
 */
class ArEditActionDispatcher(val activity: ArEditScreenActivity, private val caseIndex: Int): (Any?) -> Any{
    /**
     * p1 must match the cast in the chosen branch; a null or a different type throws
     * ClassCastException. Case 5 is the exception, since it casts to Int? and so also accepts
     * null.
     */
    override fun invoke(p1: Any?): Any {
        when(caseIndex){
            0 ->{
                // Case 0 only adds a positive button, labelled from a string resource, to the
                // given builder; the dialog is neither created nor shown here.
                val builder = p1 as AlertDialog.Builder
                builder.setPositiveButton(
                    activity.getString(2131951719),
                    DismissClickListener(2)
                )

                return Unit
            }
            // An edit option was picked from the menu
            1 ->{
                val editItem = p1 as ArEditItem
                // This is stored on the activity before the branching, so it is set for every edit
                // mode, including the ones handed to openOptionList.
                activity.selectedEditOption = editItem
                val editMode = editItem.editMode
                // The branches match on the enum ordinal, so the numbers depend on the declaration
                // order of the editMode enum; reordering that enum changes which branch runs for
                // each mode.
                when (editMode.ordinal) {
                    2 -> {
                        // Ordinal 2 only opens text input, and unlike the list modes below it does
                        // not show the OK/Cancel buttons here.
                        activity.openTextInput()
                    }
                    // Font choices
                    11 -> {
                        // When arTextEditor is null no list is built, but showOkCancelButtons
                        // below still runs.
                        activity.arTextEditor?.let { textEditor ->
                            val onFontApplied = ArEditActionDispatcher(activity, 2)
                            val selectedFont = textEditor.selectedFont
                            // tempFont starts equal to the committed font, so the pending choice
                            // begins at the current one.
                            textEditor.tempFont = selectedFont
                            val runner = ActivityRunner(textEditor.activity, ActionCallback(textEditor, 5))
                            val fontSelected = EditorCallback(textEditor, onFontApplied, 1)
                            val fonts = arrayListOf(
                                FontItem(2131296258),
                                FontItem(2131296259),
                                FontItem(2131296260),
                                FontItem(2131296261),
                                FontItem(2131296262),
                                FontItem(2131296263),
                                FontItem(2131296264),
                                FontItem(2131296265),
                                FontItem(2131296266),
                                FontItem(2131296267),
                                FontItem(2131296268),
                                FontItem(2131296269)
                            )
                            // The font, color, animation and alignment lists all use the same item
                            // layout and are installed into the same RecyclerView, so each new
                            // adapter replaces the one shown before.
                            val adapter = SelectableAdapter(
                                fonts,
                                2131558608,
                                FilterListener(runner, 13, fontSelected, fonts)
                            )
                            // This marks the row whose fontId matches the current font. break
                            // stops at the first match, so with duplicate ids the first one is
                            // marked; with no match selectedPosition keeps the adapter's default.
                            for (font in fonts) {
                                if (font.fontId == selectedFont.fontId) {
                                    adapter.selectedPosition = fonts.indexOf(font)
                                    break
                                }
                            }
                            // Orientation 0 is LinearLayoutManager.HORIZONTAL, and false means the
                            // items are not laid out in reverse.
                            LinearLayoutManager(activity, 0, false)
                                .let { layoutManager ->
                                    textEditor.binding.useEyeDropper.let { recyclerView ->
                                        recyclerView.layoutManager = layoutManager
                                        recyclerView.adapter = adapter
                                    }
                                }
                        }
                        activity.showOkCancelButtons()
                    }
                    // Color choices
                    12 -> {
                        activity.arTextEditor?.let { textEditor ->
                            val runner = ActivityRunner(textEditor.activity, ActionCallback(textEditor, 6))
                            val selectedColor = textEditor.selectedColor
                            val colorSelectionChanged = ScreenActionHandler(textEditor, 6)
                            // Only the first entry has 8 and true as its last two values, where
                            // every other entry has 12 and false; the loop below treats index 0
                            // specially.
                            val colors = arrayListOf(
                                ModelState(2131231142, 2131099677, 8, true),
                                ModelState(2131231143, 2131099680, 12, false),
                                ModelState(2131231144, 2131099681, 12, false),
                                ModelState(2131231145, 2131099682, 12, false),
                                ModelState(2131231146, 2131099683, 12, false),
                                ModelState(2131231147, 2131099684, 12, false),
                                ModelState(2131231148, 2131099685, 12, false),
                                ModelState(2131231149, 2131099686, 12, false),
                                ModelState(2131231150, 2131099687, 12, false),
                                ModelState(2131231151, 2131099678, 12, false),
                                ModelState(2131231152, 2131099679, 12, false)
                            )
                            val adapter = SelectableAdapter(
                                colors,
                                2131558608,
                                ConnectionState(runner, 13, colorSelectionChanged, colors)
                            )
                            // Unlike the font loop there is no break, so with duplicate ids the
                            // last match sets selectedPosition.
                            for (model in colors) {
                                val selectedId = selectedColor.id
                                val modelId = model.id
                                if (modelId == selectedId) {
                                    adapter.selectedPosition = colors.indexOf(model)
                                }
                                // The preview is shown only when the current color is the entry at
                                // index 0. If colorPickerViewModel is null, the call is skipped.
                                if (modelId == selectedId && colors.indexOf(model) == 0) {
                                    textEditor.colorPickerViewModel?.showPreview()
                                }
                            }
                            LinearLayoutManager(activity, 0, false)
                                .let { layoutManager ->
                                    textEditor.binding.useEyeDropper.let { recyclerView ->
                                        recyclerView.layoutManager = layoutManager
                                        recyclerView.adapter = adapter
                                    }
                                }
                        }
                        activity.showOkCancelButtons()
                    }
                    // Animation choices
                    13 -> {
                        activity.arTextEditor?.let { textEditor ->
                            val onAnimationApplied = ArEditActionDispatcher(activity, 3)
                            val animationType = textEditor.animationType
                            // As with fonts, tempAnimationType starts at the committed animation.
                            textEditor.tempAnimationType = animationType
                            // Both shared DialogUtils fields are reset before the animation list
                            // is built; they are global, so any caller that is waiting on
                            // pendingCallback loses it.
                            DialogUtils.pendingCallback = null
                            DialogUtils.isShowing = false
                            val runner = ActivityRunner(textEditor.activity, ActionCallback(textEditor, 3))
                            val animationSelected = ActionLambda(textEditor, onAnimationApplied, 9)
                            val animations = arrayListOf(
                                AnimItem().apply {
                                    id = 2131231137
                                    type = AnimationType.NO_ANIM
                                },
                                AnimItem().apply {
                                    id = 2131231138
                                    type = AnimationType.EXPANSION_ANIM
                                },
                                AnimItem().apply {
                                    id = 2131231139
                                    type = AnimationType.VIBRATION_ANIM
                                },
                                AnimItem().apply {
                                    id = 2131231140
                                    type = AnimationType.FLASHING_ANIM
                                },
                                AnimItem().apply {
                                    id = 2131231141
                                    type = AnimationType.TYPE_WRITE_AND_BLINK_ANIM
                                }
                            )
                            val adapter = SelectableAdapter(
                                animations,
                                2131558608,
                                MultiHolder(runner, 13, animationSelected, animations)
                            )
                            // This compares ids with no break, so with duplicate ids the last
                            // matching row is the one marked.
                            for (model in animations) {
                                if (model.id == animationType.id) {
                                    adapter.selectedPosition = animations.indexOf(model)
                                }
                            }
                            LinearLayoutManager(activity, 0, false)
                                .let { layoutManager ->
                                    textEditor.binding.useEyeDropper.let { recyclerView ->
                                        recyclerView.layoutManager = layoutManager
                                        recyclerView.adapter = adapter
                                    }
                                }
                        }
                        activity.showOkCancelButtons()
                    }
                    // Size slider
                    14 -> {
                        // The size mode hides the shared choice list and shows
                        // standardFilterImage1 in its place; setupSizeSeekBar receives the same
                        // editMode that was matched here.
                        activity.binding.useEyeDropper.visibility = View.GONE
                        activity.binding.standardFilterImage1.visibility = View.VISIBLE
                        activity.showOkCancelButtons()
                        activity.setupSizeSeekBar(editMode)
                        // The resize happens only when a text editor exists; the visibility
                        // changes and seek bar setup above run regardless.
                        activity.arTextEditor?.resizeTextView()
                    }
                    // Text alignment choices
                    16 -> {
                        activity.arTextEditor?.let { textEditor ->
                            val onAlignApplied = ArEditActionDispatcher(activity, 4)
                            val currentAlignment = textEditor.currentAlignment
                            // tempAlignment starts at the committed alignment, in the same way as
                            // the font and animation modes.
                            textEditor.tempAlignment = currentAlignment
                            val runner = ActivityRunner(textEditor.activity, ActionCallback(textEditor, 4))
                            val alignSelected = ActionLambda(textEditor, onAlignApplied, 10)
                            val alignments = arrayListOf(
                                AlignItem().apply {
                                    id = 2131231134
                                    type = AlignType.ALIGN_LEFT
                                },
                                AlignItem().apply {
                                    id = 2131231135
                                    type = AlignType.ALIGN_CENTER
                                },
                                AlignItem().apply {
                                    id = 2131231136
                                    type = AlignType.ALIGN_RIGHT
                                }
                            )
                            val adapter = SelectableAdapter(
                                alignments,
                                2131558608,
                                FilterListener(runner, 12, alignSelected, alignments)
                            )
                            // The current alignment is matched by id, and the last matching row
                            // wins.
                            for (item in alignments) {
                                if (item.id == currentAlignment.id) {
                                    adapter.selectedPosition = alignments.indexOf(item)
                                }
                            }
                            LinearLayoutManager(activity, 0, false)
                                .let { layoutManager ->
                                    textEditor.binding.useEyeDropper.let { recyclerView ->
                                        recyclerView.layoutManager = layoutManager
                                        recyclerView.adapter = adapter
                                    }
                                }
                        }
                        activity.showOkCancelButtons()
                    }
                    // The other options list their own choices.
                    else -> activity.openOptionList(editMode)
                }

                return Unit
            }

            2 ->{
                // Case 2 requires an Int but does not use it. It copies the committed font back
                // into tempFont, and the editor's temp doodle color into its selected one, only
                // when arTextEditor is non-null.
                p1 as Int
                activity.arTextEditor?.let { textEditor ->
                    textEditor.tempFont = textEditor.selectedFont
                    textEditor.selectedDoodleColor = textEditor.tempSelectDoodleColor
                }
                return Unit
            }

            3 ->{
                // Case 3 casts its argument to AnimItem only to check the type, then resets
                // tempAnimationType to the committed animation.
                p1 as AnimItem
                activity.arTextEditor?.let { textEditor ->
                    textEditor.tempAnimationType = textEditor.animationType
                }
                return Unit
            }

            4 ->{
                // Case 4 casts its argument to AlignItem only to check the type, then resets
                // tempAlignment to the committed alignment.
                p1 as AlignItem
                activity.arTextEditor?.let { textEditor ->
                    textEditor.tempAlignment = textEditor.currentAlignment
                }
                return Unit
            }

            5 ->{
                // A null border index is accepted and stored as is. If cropEditor exists, its
                // lastFrame must be a FrameItem or the cast throws.
                activity.selectedBorderIndex = p1 as Int?
                activity.cropEditor?.let { cropEditor ->
                    cropEditor.selectedFrame = cropEditor.lastFrame as FrameItem
                }
                return Unit
            }

            6 ->{
                p1 as AnimItem
                // Case 6 checks that its argument is an AnimItem and does not use it further; it
                // copies the doodle editor's temp color into the selected color and sets eraseMode
                // to true.
                val paintEditor = activity.doodleEditor
                paintEditor.selectedDoodleColor = paintEditor.tempSelectDoodleColor
                paintEditor.eraseMode = true
                return Unit
            }

            7 ->{
                p1 as Int
                // currentEditType is read and written through the class, not this activity
                // instance, so case 10, the else branch and ArEditClickListener all see this
                // value.
                ArEditScreenActivity.currentEditType = PrintContentType.MODEL_3D
                val modelEditor = activity.threeDModelAndSketchEditor
                modelEditor.isSketchMode = false
                modelEditor.appliedModel = modelEditor.selectedModel
                // The flags change only when selectedModelIndex is 0 or more. With -1 they keep
                // their old values, although appliedModel has already been copied.
                if (modelEditor.selectedModelIndex > -1) {
                    modelEditor.isLogoLoaded = true
                    modelEditor.isSketchLoaded = false
                }
                return Unit
            }

            // Text entered in the input dialog
            8 ->{
                val text = p1 as String

                // Cancellation arrives as the literal text "_cancelled_", so input equal to that
                // exact string is also treated as a cancel and adds nothing.
                if(text == "_cancelled_"){
                    return Unit
                }
                activity.logEditStats()
                // The MessageBuilder is set to unlimited lines (-1) and gravity 17, then passed to
                // addTextView as the new text view's settings.
                val lp = MessageBuilder(4)
                lp.setMaxLines(-1)
                lp.setGravity(17)
                activity.arTextEditor?.let { textEditor ->
                    textEditor.getTextEditor().addTextView(text, lp, false)
                }
                // The editor view may be null. It is hidden here, and the same possibly-null
                // reference is passed to ViewPositionTask.
                val view = activity.arTextEditor?.getEditorView()
                view?.visibility = View.INVISIBLE
                activity.binding.effectNameSpinner.progress = 50
                activity.disableChildClipping()
                // ViewPositionTask in mode 0 is posted to the main looper, so it runs at least 100
                // ms later, after this invoke has returned.
                Handler(Looper.getMainLooper()).postDelayed(ViewPositionTask(view, activity, 0), 100)
                return Unit
            }

            9 ->{
                val item = p1 as BackgroundFilterItem

                // This maps the filter type's ordinal to a doodle mode: ordinal 0 gives 1, ordinal
                // 1 gives 4, and any other ordinal gives 0.
                when(item.type.ordinal){
                    0 -> {
                        ArEditScreenActivity.setDoodleMode(1)
                    }
                    1 -> {
                        ArEditScreenActivity.setDoodleMode(4)
                    }
                    else -> {
                        ArEditScreenActivity.setDoodleMode(0)
                    }
                }

                val filterEditor = activity.backgroundFilterEditor
                // The argument is used only for its type. The applied filter comes from
                // pendingFilter, which must be a BackgroundFilterItem or the cast throws.
                filterEditor.selectedFilter = filterEditor.pendingFilter as BackgroundFilterItem
                return Unit
            }

            10 ->{
                val qrPositionItem = p1 as PreviewItem
                val currentEditType = ArEditScreenActivity.currentEditType
                val qrPosition = qrPositionItem.position

                // The 3D editor gets the position only while MODEL_3D is the current edit type,
                // but the activity always moves the QR. Both the current and the pending model are
                // then set to the same item.
                if (currentEditType == PrintContentType.MODEL_3D){
                    activity.threeDModelAndSketchEditor.setQrPosition(qrPosition)
                }
                activity.moveQrToPosition(qrPosition)
                activity.currentSelectedQrPositionModel = qrPositionItem
                activity.pendingQrPositionModel = qrPositionItem
                return Unit
            }

            else ->{
                // The else branch expects an IconItem whose view contains specActionButton; if
                // findViewById returns null, assigning it to the non-null View throws.
                val preItem = p1 as IconItem
                activity.disableChildClipping()
                val actionButton: View = preItem.view.findViewById(R.id.specActionButton)
                actionButton.visibility = View.INVISIBLE
                // This is the same delayed pattern as the text case, but in mode 1: the button
                // stays invisible until the posted ViewPositionTask runs.
                Handler(Looper.getMainLooper()).postDelayed(ViewPositionTask(actionButton, activity, 1), 100)
                // All of the sketch switching below is skipped when the foreground icon editor has
                // no items; the button hiding above happens either way.
                if (activity.threeDModelAndSketchEditor.fgIconEditor.items.isNotEmpty()) {
                    ArEditScreenActivity.currentEditType = PrintContentType.SKETCH
                    val logoSketchPart = activity.threeDModelAndSketchEditor
                    logoSketchPart.isSketchMode = true
                    logoSketchPart.backgroundSource = logoSketchPart.previewSource
                    logoSketchPart.foregroundSource = logoSketchPart.overlaySource
                    val selectedEffectIndex = logoSketchPart.selectedQrIndex
                    logoSketchPart.isLogoLoaded = false
                    // isLogoLoaded ends false whatever the index. When selectedQrIndex is 0 or
                    // more, the sketch is marked loaded and selectedModelIndex becomes -1, so a
                    // later case 7 leaves both load flags unchanged until that index is set again.
                    if(selectedEffectIndex > -1){
                        logoSketchPart.isLogoLoaded = false
                        logoSketchPart.isSketchLoaded = true
                        logoSketchPart.selectedModelIndex = -1
                    }
                }
                return Unit
            }
        }
    }
}
