/*
 * An empty tree item whose view is a childless LinearLayout with 0 × 0 layout params. TreeItem
 * puts one of these at child slot 0 of any item it builds with non-empty values.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class NullTreeItem extends TreeItem {

    /**
     * 空Tree，通常用在Tree的子菜单为空时，避免返回Null作为判断，增加子菜单时直接进行从0开始的addChild即可
     */
    public NullTreeItem() {
        // Empty value, empty title and position 0 are exactly what make the TreeItem constructor
        // skip adding its own child here, so building this item does not create another one.
        super("", "", 0);
    }

    public NullTreeItem(String value, String title, int position) {
        super(value, title, position);
    }

    @Override
    public View getView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        return linearLayout;
    }

}
