/*
 * Shows text rows in a dialog that fills the screen width and sits at the bottom, below which is a
 * cancel row from the dialog_menu_list layout. Callers queue rows with the add*Item methods and
 * then call populateItems, which turns the queue into TextViews with thin dividers between them;
 * this must happen before the dialog is shown. A tap on a row passes the dialog and that row's
 * text to the OnItemClickListener. The cancel row, the Back key and a touch outside the dialog
 * each cancel it.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemListDialog extends Dialog implements View.OnClickListener {

    LinearLayout itemsLayout;
    View contentView;
    /**
     * Rows waiting to be built. Nothing appears in the dialog until populateItems runs.
     */
    List<Item> items = new ArrayList<>();
    /**
     * Kept so that the anonymous row click listeners can pass the dialog itself to the callback.
     */
    ItemListDialog self;
    OnItemClickListener itemClickListener;
    private Context context;
    View cancelView;

    public ItemListDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public ItemListDialog(Context context) {
        this(context, R.style.quick_option_dialog);
    }

    private void initView(Context context) {
        this.context = context;
        self = this;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_menu_list, null);
        itemsLayout = (LinearLayout) contentView.findViewById(R.id.layoutItems);
        cancelView = contentView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this);
        this.setContentView(contentView);
        // Cancelable both with the Back key and with a touch outside the window.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public void addItem(String text, int color) {
        items.add(new Item(text, color));
    }

    public void addDefaultItem(String text) {
        // Color.WHITE is -1 as an int, and Item maps -1 to dark grey, so default rows are drawn
        // dark grey.
        items.add(new Item(text, Color.WHITE));
    }

    public void addWarningItem(String text) {
        // Grey text at 12 sp, where the two-argument Item constructor uses 16 sp.
        items.add(new Item(text, 0xFF999999, 12));
    }

    public void addHighlightItem(String text) {
        items.add(new Item(text, 0xFFD75435));
    }

    public void addPrimaryItem(String text) {
        items.add(new Item(text, 0xFF3EAF5A));
    }

    public void populateItems() {
        // i counts rows from 1 so that no divider follows the last row. For example, 3 items get
        // dividers after rows 1 and 2 only. Each call adds rows for the whole queue again.
        int i = 0;
        for (Item item : items) {
            i++;
            TextView textView = new TextView(this.context);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // Every row fills the container's width and is 44 dp tall, converted to pixels with
            // CommonUtil.dpToPx.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, CommonUtil.dpToPx(context, 44.0f));

            textView.setPadding(0, 0, 0, 0);
            textView.setText(item.text);
            textView.setTextColor(item.color);
            // TextView.setTextSize treats this int as sp.
            textView.setTextSize(item.textSize);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read when the tap happens, so it can be set before or after
                    // populateItems. Rows are told apart only by their text, so two items with the
                    // same text report the same value.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(self, ((TextView) view).getText().toString());
                    }
                }
            });
            itemsLayout.addView(textView, layoutParams);

            if (i != items.size()) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFEAEAEA);
                LinearLayout.LayoutParams dividerLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, CommonUtil.dpToPx(context, 0.5f));

                itemsLayout.addView(divider, dividerLayoutParams);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once the dialog is created, its window is moved to the bottom of the screen and made as
        // wide as the display.
        this.getWindow().setGravity(Gravity.BOTTOM);
        Display winDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams winParams = this.getWindow().getAttributes();
        winParams.width = winDisplay.getWidth();
        this.getWindow().setAttributes(winParams);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel row uses this listener. The rows built in populateItems have their own.
        if (view.getId() == R.id.tvCancel) {
            this.cancel();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(Dialog dialog, String item);
    }

    class Item {
        String text;
        int color;
        int textSize;

        public Item(String text, int color) {
            this.text = text;
            // -1 is opaque white (0xFFFFFFFF), so any white colour, Color.WHITE included, is
            // turned into dark grey. Every other colour is kept as given.
            if (color == -1) {
                this.color = Color.DKGRAY;
            } else {
                this.color = color;
            }
            this.textSize = 16;
        }

        public Item(String text, int color, int textSize) {
            this.text = text;
            if (color == -1) {
                this.color = Color.DKGRAY;
            } else {
                this.color = color;
            }
            this.textSize = textSize;
        }

    }
}
