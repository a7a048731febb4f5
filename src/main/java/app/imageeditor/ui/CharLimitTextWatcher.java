/*
 * Caps an EditText at 60 characters and keeps a counter view showing the current count, switching
 * the counter to a warning color near the limit. onTextChanged counts characters without newlines,
 * updates the counter, and locks further input with a length filter once 60 is reached.
 * afterTextChanged cuts any text that still exceeds 60, such as a paste, back to 60 characters.
 */
package app.imageeditor.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elsadex.instaxsquarelink.R;

public final class CharLimitTextWatcher implements TextWatcher {
    public final Context context;
    public final EditText editText;
    public final TextView counterView;

    public CharLimitTextWatcher(EditText editText, TextView textView, Context context) {
        this.editText = editText;
        this.counterView = textView;
        this.context = context;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // This length includes newlines, unlike the counter. A null editable becomes "null" here
        // and is not cut.
        if (String.valueOf(editable).length() > 60) {
            CharSequence subSequence = editable != null ? editable.subSequence(0, 60) : null;
            Editable newEditable = Editable.Factory.getInstance().newEditable(subSequence);
            EditText editText = this.editText;
            // Setting the text fires this watcher again, so the counter and filter are recomputed
            // for the cut text.
            editText.setText(newEditable);
            // Places the cursor after the last character of the cut text.
            editText.setSelection(editText.length());
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        EditText editText = this.editText;
        String withoutNewlines = editText.getText().toString().replace("\n", "");
        int length = withoutNewlines.length();
        String valueOf = String.valueOf(length);
        TextView textView = this.counterView;
        textView.setText(valueOf);
        // At 60 or more, the filter is pinned to the current text length so nothing more can be
        // typed; for example, a 60 character text gets a LengthFilter of 60. Below 60, all filters
        // are removed.
        if (length >= 60) {
            editText.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(String.valueOf(charSequence).length())});
        } else {
            editText.setFilters(new InputFilter[0]);
        }
        Context context = this.context;
        // The counter turns to the limit color three characters early: from 57 on it shows the
        // limit color.
        if (length < 57) {
            textView.setTextColor(context.getColor(R.color.text_entry_counter_text));
        } else {
            textView.setTextColor(context.getColor(R.color.text_entry_counter_limit));
        }
    }
}
