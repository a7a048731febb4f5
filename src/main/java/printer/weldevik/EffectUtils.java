/*
 * Static helpers in four groups. The first drives a view's visibility: applyVisibility passes the
 * incoming state through StateMapper.toOperationState and then either detaches the view or sets it
 * VISIBLE, GONE or INVISIBLE. The second reads a view back into codes 2, 3 and 4, which
 * getVisibilityName turns into names again. The third does small arithmetic and string building
 * over protobuf sizes, hashes and StringBuilders. The fourth holds lookup tables that name
 * info-type, command and operation-state codes. No state is shared; every member is static, so the
 * abstract class is never instantiated for use.
 */
package printer.weldevik;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.datastore.preferences.protobuf.CodedOutputStream;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.util.ArrayList;

import app.ar.tools.StateMapper;

public abstract class EffectUtils {

    /**
     * Acts only on the result of StateMapper.toOperationState. Case 0 detaches the view from its
     * parent, and cases 1, 2 and 3 set VISIBLE, GONE and INVISIBLE. Any other result falls out of
     * the switch and leaves the view untouched. Verbose logging is guarded by Log.isLoggable, so
     * the log strings are only concatenated when the FragmentManager tag is enabled for VERBOSE.
     */
    @SuppressWarnings("SameParameterValue")
    public static final void applyVisibility(int newState, View view) {
        switch (StateMapper.toOperationState(newState)) {
            case 0:
                // The cast assumes any parent is a ViewGroup; a parent of another type would throw
                // ClassCastException here.
                final ViewGroup container = (ViewGroup) view.getParent();
                // A view with no parent has nothing to be removed from, so this case then returns
                // without logging or changing anything.
                if (container != null) {
                    if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view
                                + " from container " + container);
                    }
                    container.removeView(view);
                }
                return;
            case 1:
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view
                            + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                return;
            case 2:
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view
                            + " to GONE");
                }
                view.setVisibility(View.GONE);
                return;
            case 3:
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view
                            + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                //noinspection UnnecessaryReturnStatement
                return;
        }
    }

    /**
     * Maps Android visibility constants to codes VISIBLE→2, GONE→3, INVISIBLE→4, the same codes
     * that getVisibilityName turns back into names. Any other int throws IllegalArgumentException
     * instead of returning a default.
     */
    public static int visibilityToState(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return 2;
            case View.INVISIBLE:
                return 4;
            case View.GONE:
                return 3;
            default:
                throw new IllegalArgumentException("Unknown visibility "
                        + visibility);
        }
    }

    /**
     * Checks alpha first because visibility alone would report a transparent view as 2. For
     * example, alpha 0F with VISIBLE gives 4, while alpha 0F with GONE still gives 3 through
     * visibilityToState.
     */
    public static int getVisibilityState(View view) {
        if (view.getAlpha() == 0F && view.getVisibility() == View.VISIBLE) {
            return 4; // fully transparent VISIBLE views are treated as INVISIBLE
        }
        return visibilityToState(view.getVisibility());
    }

    /**
     * Adds the varint byte count of value to three sizes that the caller has already computed. The
     * count is 1 to 5 bytes, and negative ints count as unsigned and take 5. For example, value
     * 300 needs 9 bits, so 2 bytes, and computeFieldSize(300, 1, 4, 2) returns 2 + 1 + 4 + 2 = 9.
     */
    public static int computeFieldSize(
            int value, int extraSize,
            int successor, int previousKeyFieldSize) {
        return CodedOutputStream.computeUInt32SizeNoTag(value)
                + extraSize
                + successor
                + previousKeyFieldSize;
    }

    /**
     * Adds the string's hash to the running value before multiplying, so the order of calls
     * changes the result. Int overflow wraps silently. Example: "a" hashes to 97, so
     * hashCombine(0, 31, "a") = 97 * 31 = 3007. A null string throws NullPointerException.
     */
    public static int hashCombine(int prevFields, int base, String string) {
        return (string.hashCode() + prevFields) * base;
    }

    /**
     * String.valueOf turns a null reference into the text "null", so sumLengthOf(10, null) returns
     * 14 rather than throwing.
     */
    public static int sumLengthOf(int base, String string) {
        return String.valueOf(string).length() + base;
    }

    /**
     * Wraps n in a protobuf tag annotation built by AtProtobuf, attaches it as a property of the
     * caller's builder, and returns the built descriptor, so the field is encoded under tag n.
     */
    public static FieldDescriptor buildFieldDescriptor(
            int n,
            FieldDescriptor.Builder builder
    ) {
        return builder.withProperty(
                AtProtobuf.builder().tag(n).build()
        ).build();
    }

    /**
     * offset counts back from the end: 1 returns the last element. An offset of 0 or larger than
     * the size makes the index out of range, and ArrayList.get throws.
     */
    public static Object getFromEnd(int offset, ArrayList list) {
        return list.get(list.size() - offset);
    }

    /**
     * length only sets the builder's starting capacity; it neither limits nor pads the result, and
     * a negative value throws NegativeArraySizeException. The string comes before the number, so
     * ("id=", 5) gives "id=5".
     */
    public static String buildPrefixedString(int length, int value, String string) {
        return new StringBuilder(length)
                .append(string)
                .append(value)
                .toString();
    }

    /**
     * Interleaves text and numbers as prefix, first, middle, second. For example (3, 7, "from ", "
     * to ") gives "from 3 to 7". A null prefix throws, because it is passed to the StringBuilder
     * constructor.
     */
    public static String buildMessage(
            int first, int second, String prefix, String middle
    ) {
        final StringBuilder sb = new StringBuilder(prefix).append(first);
        return sb
                .append(middle)
                .append(second)
                .toString();
    }

    /**
     * Unlike the other builders, length here is appended as the value, not used as a capacity. For
     * example (12, "size=") gives "size=12".
     */
    public static String buildMessageWithValue(int length, String prefix) {
        return new StringBuilder(prefix).append(length).toString();
    }

    /**
     * Joins string, subject and body in that order; length is only the initial capacity and does
     * not affect the text.
     */
    public static String buildFourPartString(int length, String string, String subject, String body) {
        return new StringBuilder(length)
                .append(string)
                .append(subject)
                .append(body)
                .toString();
    }

    /**
     * Writes into the caller's builder, so the caller's sb also keeps the appended label. The
     * returned String holds everything sb contained before the call, followed by the label.
     */
    public static String appendExceptionLabel(RecyclerView view, StringBuilder sb) {
        // RecyclerView.exceptionLabel() is package-private; this is the label it builds.
        sb.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager()
                + ", context:" + view.getContext());
        return sb.toString();
    }

    /**
     * The fragment is appended through its toString; a null fragment appears as the text "null"
     * instead of throwing.
     */
    public static String buildFragmentString(
            String string,
            Fragment other,
            String garbage
    ) {
        return new StringBuilder(string)
                .append(other)
                .append(garbage)
                .toString();
    }

    /**
     * Mutates the caller's builder and returns a snapshot of its whole contents, not only the two
     * appended parts.
     */
    public static String appendLongAndString(StringBuilder sb, long value, String string) {
        sb.append(value);
        sb.append(string);
        return sb.toString();
    }

    /**
     * Returns the builder rather than a String so the caller can keep appending; the three parts
     * appear in parameter order.
     */
    public static StringBuilder newStringBuilder(
            String beforeIgnoreDuplicates,
            String afterIgnoreDuplicates,
            String __noIgnoreDuplicatesExpression
    ) {
        return new StringBuilder(beforeIgnoreDuplicates)
                .append(afterIgnoreDuplicates)
                .append(__noIgnoreDuplicatesExpression);
    }

    /**
     * body sets the starting capacity and never appears in the text; the four strings are appended
     * in parameter order and the open builder is returned.
     */
    public static StringBuilder newStringBuilderWithCapacity(
            String subject, String verb1, String verb2, String verb3, int body
    ) {
        return new StringBuilder(body)
                .append(subject)
                .append(verb1)
                .append(verb2)
                .append(verb3);
    }

    /**
     * Builds message followed by value, such as "retry " and 3 giving "retry 3", then logs it as a
     * warning through ExoPlayer's Log under the given tag. capacity only pre-sizes the builder.
     */
    public static void logWarning(int capacity, int value, String message, String tag) {
        com.google.android.exoplayer2.util.Log.w(tag, new StringBuilder(capacity).append(message).append(value).toString());
    }

    /**
     * Returns normally only for null; any non-null object makes it throw ClassCastException.
     */
    public static void assertNull(Object obj) {
        if (!(obj == null)) {
            throw new ClassCastException();
        }
    }

    /**
     * Multiplies before dividing so that the integer division truncates only once. For example
     * (10, 3, 4, 5) gives 5 + 30 / 4 = 5 + 7 = 12. The product can overflow int, and a zero
     * scaledLengthWeight throws ArithmeticException.
     */
    public static int computeScaledOffset(int length, int aIntPropertyImportanceOrWeight,
                                          int scaledLengthWeight, int accumulator) {
        return accumulator + ((length * aIntPropertyImportanceOrWeight) / scaledLengthWeight);
    }

    /**
     * Codes 1 to 18 each have a name; any other code reaches throw null, which throws a
     * NullPointerException instead of returning a value.
     */
    public static String getInfoTypeName(int infoTypeValue) {
        switch (infoTypeValue) {
            case 1:
                return "WELDEVIK_INFO";
            case 2:
                return "PRINTER_INFO";
            case 3:
                return "PRINTER_INFO_ADITIONAL";
            case 4:
                return "CAMERA_INFO";
            case 5:
                return "PRINT_IMAGE_TRANSFER";
            case 6:
                return "PRINT_IMAGE";
            case 7:
                return "LIVE_VIEW";
            case 8:
                return "FRAME_SET";
            case 9:
                return "URL_UPLOAD";
            case 10:
                return "AXIS_INFO";
            case 11:
                return "SET_COLOR";
            case 12:
                return "FW_UPDATE";
            case 13:
                return "CAMERA_LOG";
            case 14:
                return "CHANGE_DEVICE_SETTINGS";
            case 15:
                return "AUTO_SLEEP_SETTING";
            case 16:
                return "POWER_ONOFF_LED_SETTING";
            case 17:
                return "AR_LED_SETTINGS";
            case 18:
                return "FUNCTION_BUTTON_SETTING";
        }
        // Throwing null raises NullPointerException, so callers must pass only codes listed above.
        throw null;
    }

    /**
     * Names command codes 1 to 65, with 1 mapping to "UNKNOWN"; any other code throws
     * NullPointerException through throw null. getCommandNameOrNull repeats this exact table, so a
     * code added or renamed here has to be changed there as well.
     */
    public static String getCommandName(int commandValue) {
        switch (commandValue) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "SUPPORT_FUNCTION_AND_VERSION_INFO";
            case 3:
                return "DEVICE_INFO_SERVICE";
            case 4:
                return "SUPPORT_FUNCTION_INFO";
            case 5:
                return "IDENTIFY_INFORMATION";
            case 6:
                return "SHUT_DOWN";
            case 7:
                return "RESET";
            case 8:
                return "AUTO_SLEEP_SETTINGS";
            case 9:
                return "BLE_CONNECT";
            case 10:
                return "PRINT_IMAGE_DOWNLOAD_START";
            case 11:
                return "PRINT_IMAGE_DOWNLOAD_DATA";
            case 12:
                return "PRINT_IMAGE_DOWNLOAD_END";
            case 13:
                return "PRINT_IMAGE_DOWNLOAD_CANCEL";
            case 14:
                return "PRINT_IMAGE";
            case 15:
                return "REJECT_FILM_COVER";
            case 16:
                return "FW_DOWNLOAD_START";
            case 17:
                return "FW_DOWNLOAD_DATA";
            case 18:
                return "FW_DOWNLOAD_END";
            case 19:
                return "FW_UPGRADE_EXIT";
            case 20:
                return "FW_PROGRAM_INFO";
            case 21:
                return "FW_DATA_BACKUP";
            case 22:
                return "FW_UPDATE_REQUEST";
            case 23:
                return "XYZ_AXIS_INFO";
            case 24:
                return "LED_PATTERN_SETTINGS";
            case 25:
                return "AXIS_ACTION_SETTINGS";
            case 26:
                return "LED_PATTERN_SETTINGS_DOUBLE";
            case 27:
                return "POWER_ONOFF_LED_SETTING";
            case 28:
                return "AR_LED_VIBRARTION_SETTING";
            case 29:
                return "FUNCTION_BUTTON_SETTING";
            case 30:
                return "ADDITIONAL_PRINTER_INFO";
            case 31:
                return "PRINTER_HEAD_LIGHT_CORRECT_INFO";
            case 32:
                return "PRINTER_HEAD_LIGHT_CORRECT_SETTINGS";
            case 33:
                return "CAMERA_SETTINGS";
            case 34:
                return "CAMERA_SETTINGS_GET";
            case 35:
                return "URL_UPLOAD_INFO";
            case 36:
                return "URL_PICTURE_UPLOAD_START";
            case 37:
                return "URL_PICTURE_UPLOAD";
            case 38:
                return "URL_PICTURE_UPLOAD_END";
            case 39:
                return "URL_AUDIO_UPLOAD_START";
            case 40:
                return "URL_AUDIO_UPLOAD";
            case 41:
                return "URL_AUDIO_UPLOAD_END";
            case 42:
                return "URL_UPLOAD_ADDRESS";
            case 43:
                return "URL_UPLOAD_DATA_COMPLETE";
            case 44:
                return "LIVE_VIEW_START";
            case 45:
                return "LIVE_VIEW_RECEIVE";
            case 46:
                return "LIVE_VIEW_STOP";
            case 47:
                return "LIVE_VIEW_TAKE_PICTURE";
            case 48:
                return "POST_VIEW_UPLOAD_START";
            case 49:
                return "POST_VIEW_UPLOAD";
            case 50:
                return "POST_VIEW_UPLOAD_END";
            case 51:
                return "POST_VIEW_PRINT";
            case 52:
                return "FRAME_PICTURE_DOWNLOAD_START";
            case 53:
                return "FRAME_PICTURE_DOWNLOAD";
            case 54:
                return "FRAME_PICTURE_DOWNLOAD_END";
            case 55:
                return "FRAME_PICTURE_NAME_SETTING";
            case 56:
                return "FRAME_PICTURE_NAME_GET";
            case 57:
                return "CAMERA_LOG_SUBTOTAL_START";
            case 58:
                return "CAMERA_LOG_SUBTOTAL_DATA";
            case 59:
                return "CAMERA_LOG_SUBTOTAL_CLEAR";
            case 60:
                return "CAMERA_LOG_DATE_START";
            case 61:
                return "CAMERA_LOG_DATE_DATA";
            case 62:
                return "CAMERA_LOG_DATE_CLEAR";
            case 63:
                return "CAMERA_LOG_FILTER_START";
            case 64:
                return "CAMERA_LOG_FILTER_DATA";
            case 65:
                return "CAMERA_LOG_FILTER_CLEAR";
        }
        throw null;
    }

    /**
     * Same 65 names as getCommandName, but an unlisted code returns the four-letter text "null"
     * instead of throwing, which suits log output.
     */
    public static String getCommandNameOrNull(int commandValue) {
        switch (commandValue) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "SUPPORT_FUNCTION_AND_VERSION_INFO";
            case 3:
                return "DEVICE_INFO_SERVICE";
            case 4:
                return "SUPPORT_FUNCTION_INFO";
            case 5:
                return "IDENTIFY_INFORMATION";
            case 6:
                return "SHUT_DOWN";
            case 7:
                return "RESET";
            case 8:
                return "AUTO_SLEEP_SETTINGS";
            case 9:
                return "BLE_CONNECT";
            case 10:
                return "PRINT_IMAGE_DOWNLOAD_START";
            case 11:
                return "PRINT_IMAGE_DOWNLOAD_DATA";
            case 12:
                return "PRINT_IMAGE_DOWNLOAD_END";
            case 13:
                return "PRINT_IMAGE_DOWNLOAD_CANCEL";
            case 14:
                return "PRINT_IMAGE";
            case 15:
                return "REJECT_FILM_COVER";
            case 16:
                return "FW_DOWNLOAD_START";
            case 17:
                return "FW_DOWNLOAD_DATA";
            case 18:
                return "FW_DOWNLOAD_END";
            case 19:
                return "FW_UPGRADE_EXIT";
            case 20:
                return "FW_PROGRAM_INFO";
            case 21:
                return "FW_DATA_BACKUP";
            case 22:
                return "FW_UPDATE_REQUEST";
            case 23:
                return "XYZ_AXIS_INFO";
            case 24:
                return "LED_PATTERN_SETTINGS";
            case 25:
                return "AXIS_ACTION_SETTINGS";
            case 26:
                return "LED_PATTERN_SETTINGS_DOUBLE";
            case 27:
                return "POWER_ONOFF_LED_SETTING";
            case 28:
                return "AR_LED_VIBRARTION_SETTING";
            case 29:
                return "FUNCTION_BUTTON_SETTING";
            case 30:
                return "ADDITIONAL_PRINTER_INFO";
            case 31:
                return "PRINTER_HEAD_LIGHT_CORRECT_INFO";
            case 32:
                return "PRINTER_HEAD_LIGHT_CORRECT_SETTINGS";
            case 33:
                return "CAMERA_SETTINGS";
            case 34:
                return "CAMERA_SETTINGS_GET";
            case 35:
                return "URL_UPLOAD_INFO";
            case 36:
                return "URL_PICTURE_UPLOAD_START";
            case 37:
                return "URL_PICTURE_UPLOAD";
            case 38:
                return "URL_PICTURE_UPLOAD_END";
            case 39:
                return "URL_AUDIO_UPLOAD_START";
            case 40:
                return "URL_AUDIO_UPLOAD";
            case 41:
                return "URL_AUDIO_UPLOAD_END";
            case 42:
                return "URL_UPLOAD_ADDRESS";
            case 43:
                return "URL_UPLOAD_DATA_COMPLETE";
            case 44:
                return "LIVE_VIEW_START";
            case 45:
                return "LIVE_VIEW_RECEIVE";
            case 46:
                return "LIVE_VIEW_STOP";
            case 47:
                return "LIVE_VIEW_TAKE_PICTURE";
            case 48:
                return "POST_VIEW_UPLOAD_START";
            case 49:
                return "POST_VIEW_UPLOAD";
            case 50:
                return "POST_VIEW_UPLOAD_END";
            case 51:
                return "POST_VIEW_PRINT";
            case 52:
                return "FRAME_PICTURE_DOWNLOAD_START";
            case 53:
                return "FRAME_PICTURE_DOWNLOAD";
            case 54:
                return "FRAME_PICTURE_DOWNLOAD_END";
            case 55:
                return "FRAME_PICTURE_NAME_SETTING";
            case 56:
                return "FRAME_PICTURE_NAME_GET";
            case 57:
                return "CAMERA_LOG_SUBTOTAL_START";
            case 58:
                return "CAMERA_LOG_SUBTOTAL_DATA";
            case 59:
                return "CAMERA_LOG_SUBTOTAL_CLEAR";
            case 60:
                return "CAMERA_LOG_DATE_START";
            case 61:
                return "CAMERA_LOG_DATE_DATA";
            case 62:
                return "CAMERA_LOG_DATE_CLEAR";
            case 63:
                return "CAMERA_LOG_FILTER_START";
            case 64:
                return "CAMERA_LOG_FILTER_DATA";
            case 65:
                return "CAMERA_LOG_FILTER_CLEAR";
        }
        // This is the string "null", not a null reference, so callers comparing against null will
        // not catch unknown codes.
        return "null";
    }

    /**
     * Names operation-state codes 1 to 3; note that 1 is NONE, and anything else yields the text
     * "null".
     */
    public static String getOperationStateName(int operationStateValue) {
        switch (operationStateValue) {
            case 2:
                return "ADDING";
            case 3:
                return "REMOVING";
            case 1:
                return "NONE";
        }
        return "null";
    }

    /**
     * Inverse of visibilityToState for codes 2, 3 and 4, plus code 1 named REMOVED, which
     * visibilityToState never produces; unlisted codes yield the text "null".
     */
    public static String getVisibilityName(int visibilityValue) {
        switch (visibilityValue) {
            case 3:
                return "GONE";
            case 1:
                return "REMOVED";
            case 4:
                return "INVISIBLE";
            case 2:
                return "VISIBLE";
        }
        return "null";
    }
}
