/*
 * Wraps an EditText and a counter TextView taken from the view_limit_editview layout, keeps the
 * text at limitCount characters, and shows how many are left. The constructor reads the hint and
 * limit from styled attributes into static fields. initView then inflates the layout and adds two
 * listeners: an editor-action listener that hides the keyboard, and a TextWatcher that trims input
 * past the limit and refreshes the counter through updateCounter. setText and setLimitCount also
 * update the counter themselves.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.torberel.utils.KeyboardUtil;

public class LimitEditView extends FrameLayout {
    EditText editText;
    TextView counterView;
    /**
     * Static, as hint is, so every LimitEditView shares it: whichever constructor or setLimitCount
     * call runs last sets the limit for all instances.
     */
    static int limitCount = 100;
    View rootView;
    static String hint = "";
    Context context;

    public LimitEditView(Context context) {
        this(context, null);
    }

    public LimitEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitEditView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);

        // The case values below are positions in R.styleable.LimitEditView, so the order of the
        // attributes there decides which branch reads which. Only attributes that are set are
        // iterated, so a missing attribute leaves the previous static value in place.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LimitEditView, defStyle, 0);

        int n = a.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                // 提示文字
                case 0:
                    hint = a.getString(attr);
                    break;
                // 最大字数
                case 1:
                    limitCount = a.getInt(attr, 100);
                    break;
                default:
                    break;
            }
        }

        // recycle must come after the last read. initView runs after it so that it can use the
        // hint and limit just read.
        a.recycle();
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_limit_editview, this);
        counterView = (TextView) rootView.findViewById(R.id.tvLeftWords);
        // Starts at the full limit. It changes only after an edit or a setText call.
        counterView.setText("" + limitCount);
        editText = (EditText) rootView.findViewById(R.id.etComment);
        editText.setHint(hint);
        // A null event comes from a soft-keyboard action. Both that case and Enter hide the
        // keyboard and consume the event, while other keys return false so default handling runs.
        // The cast requires the view's context to be an Activity.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    KeyboardUtil.hideKeyboard((Activity) LimitEditView.this.context);
                    return true;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    KeyboardUtil.hideKeyboard((Activity) LimitEditView.this.context);
                    return true;
                }

                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps a reference to the sequence passed in; no copy is made.
                previousText = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();

                // Over the limit, this removes the text from just before the cursor to the
                // selection end, which trims the character just typed, or the text past the limit
                // when the cursor is at the start or unset. The delete fires this watcher again.
                if (previousText.length() > limitCount) {
                    if (selectionStart > 0) {
                        editable.delete(selectionStart - 1, selectionEnd);
                    } else {
                        editable.delete(limitCount, editable.length());
                    }
                }

                // Runs for every change, including the trimming delete, so the counter ends up
                // showing the trimmed length.
                updateCounter(editable.length());
            }
        });
    }

    public void setImeOption(int imeOption) {
        editText.setImeOptions(imeOption);
    }

    private void updateCounter(int count) {
        // Example with a limit of 100: at 92 characters the counter turns red (92 >= 90) and shows
        // 8. At 89 it stays grey and shows 11. At 105 it shows 0, because a negative remainder is
        // clamped to 0.
        if (count >= limitCount - 10) {
            counterView.setTextColor(Color.RED);
        } else {
            counterView.setTextColor(0xFF999999);
        }

        int leftCount = limitCount - count;
        if (leftCount < 0) {
            leftCount = 0;
        }

        counterView.setText("" + leftCount);
    }

    public void setLimitCount(int limitCount) {
        // Changes the shared static limit and shows the whole new value, without subtracting the
        // current text length, until the next edit or setText call.
        LimitEditView.limitCount = limitCount;
        counterView.setText("" + LimitEditView.limitCount);
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(String text) {
        // Null becomes empty, so both the EditText and updateCounter get a real length.
        if (text == null) {
            text = "";
        }
        editText.setText(text);
        updateCounter(text.length());
    }

    public String getText() {
        return editText.getText().toString();
    }

    public int getCount() {
        // Counts UTF-16 chars, the same unit that the limit and counter use.
        return editText.getText().toString().length();
    }

    /**
     * Replaces the listener added in initView, so Enter and keyboard actions stop hiding the
     * keyboard unless the new listener does it.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }
}
