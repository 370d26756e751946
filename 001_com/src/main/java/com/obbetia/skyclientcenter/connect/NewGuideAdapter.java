/*
 * Turns a list of DeviceItem rows into list views of six kinds, chosen by each item's flag
 * ordinal: TV device rows, dongle device rows, dongle Wi-Fi access-point rows, and three static
 * title rows. Device rows pick their icon from a snapshot of the shared device controller's
 * connecting and current devices. A loading animation marks the connecting device, a connected
 * icon marks the current one, and highlightName triggers the animation only when neither exists.
 * Access-point rows sit inside a RightSlip whose right button feeds touches to a GestureDetector;
 * its onDown closes the slip and hands the row's DongleData to the OnWifiClear listener. Callers
 * refresh the list through updateItems and setHighlightName, and both call notifyDataSetChanged.
 */
package com.obbetia.skyclientcenter.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.data.DeviceItem;
import com.obbetia.skyclientcenter.base.data.DongleData;
import com.obbetia.skyclientcenter.base.utils.AdaptateUtil;
import com.obbetia.skyclientcenter.base.view.RightSlip;
import com.obbetia.skyclientcenter.base.view.RightSlip.OnRightShow;

import java.util.List;

public class NewGuideAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceItem> items;
    private SKYDeviceController deviceController;
    /**
     * Snapshots of the controller state, read only in the constructor and in updateItems, so a
     * connection change shows in the rows only after updateItems runs.
     */
    private Device connectingDevice;
    /**
     * Starts empty so that highlightName.equals(...) in getDongleApView has a non-null receiver;
     * callers of setHighlightName must keep it non-null.
     */
    private String highlightName = "";
    private Device currentDevice;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private SharedPreferences preferences;

    public NewGuideAdapter(Context context, List<DeviceItem> items) {
        this.context = context;
        this.preferences = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        this.items = items;
        // The detector and its listener must exist before any access-point row is bound, because
        // touchListener uses both on every touch.
        this.gestureListener = new MyOnGestureListener();
        this.gestureDetector = new GestureDetector(this.context,
                this.gestureListener);
        this.wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        this.wifiInfo = this.wifiManager.getConnectionInfo();
        deviceController = SKYDeviceController.sharedDevicesController();
        // Reads the connecting and current devices once so the first render has connection state.
        refreshDevices();

    }
    /**
     * Receives the DongleData of a row whose right button was pressed; when it is null, the press
     * only closes the slip.
     */
    public void setWifiClearListener(OnWifiClear listener){
        this.wifiClearListener = listener;
    }

    private OnRightShow rightShowListener;
    /**
     * rightShowHandler forwards every row's slip events here; with no listener set, those events
     * are dropped.
     */
    public void setRightShowListener(OnRightShow listener){
        this.rightShowListener=listener;
    }

    private void refreshDevices() {
        connectingDevice = deviceController.getConnectingDevice();
        currentDevice = deviceController.getCurrentDevice();
    }

    /**
     * Rows whose device name or access-point SSID equals this value show the loading animation,
     * subject to the precedence in the device-row binders.
     */
    public void setHighlightName(String ssid) {
        highlightName = ssid;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, but getItem still assumes a non-null list and an
        // in-range position.
        return (items == null ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay stable across updateItems.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal getItemViewType can return, because ListView needs view types
        // in the range 0 to count-1 to recycle rows. Six matches the six flags handled in getView,
        // so adding a flag needs this raised.
        return 6;
    }

    /**
     * Rereads the controller state and Wi-Fi info before swapping the list, so the new rows render
     * against fresh connection state.
     */
    public void updateItems(List<DeviceItem> items) {
        connectingDevice = deviceController.getConnectingDevice();
        currentDevice = deviceController.getCurrentDevice();
        this.items = items;
        wifiInfo = wifiManager.getConnectionInfo();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        DeviceItem item = (DeviceItem) getItem(position);
        // The enum ordinal is the view type, so reordering FalgEnum changes which recycled views
        // each row receives.
        return item.getFlag().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceItem item = (DeviceItem) getItem(position);
        // A null item leaves convertView as it was passed, which may be null.
        if (item != null) {
            int type = getItemViewType(position);
            switch (DeviceItem.FalgEnum.values()[type]) {
                case FLAG_TV_DE:
                    convertView = getTvDeView(position, convertView, parent);
                    break;
                case FLAG_DG_DE:
                    convertView = getDongleDeView(position, convertView, parent);
                    break;
                case FLAG_AP:
                    convertView = getDongleApView(position, convertView, parent);
                    break;
                case FLAG_TV_TITLE:
                    // Title rows are inflated fresh on every call and ignore convertView, since
                    // they carry no per-item data.
                    convertView = View.inflate(context, R.layout.de_tittle_item,
                            null);

                    break;
                case FLAG_AP_TITLE:
                    convertView = View.inflate(context, R.layout.device_qa,
                            null);
                    break;
                case FLAG_HISTORY_TITLE:
                    convertView = View.inflate(context,
                            R.layout.history_tittle_item, null);

                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    private View getTvDeView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: findViewById runs once per inflated row, and the holder is kept as
        // the tag. ListView only passes a convertView of the same view type, so the cast below
        // matches.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.tv_de_item, null);
            TVDEItemHole hole = new TVDEItemHole();
            hole.nameText = (TextView) convertView.findViewById(R.id.device_text);
            hole.ipText = (TextView) convertView.findViewById(R.id.device_ip);
            hole.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            convertView.setTag(hole);
        }
        TVDEItemHole hole = (TVDEItemHole) convertView.getTag();
        DeviceItem item = (DeviceItem) getItem(position);
        Device device = item.getDevice();
        hole.nameText.setText(item.getName());
        hole.ipText.setText(item.getDevice().getId());

        // Icon precedence: a connecting device wins, then the current device, then highlightName,
        // else the plain TV icon. The connecting device matches a row only when both name and id
        // are equal.
        if (this.connectingDevice != null) {
            if (this.connectingDevice.getName().equals(device.getName()) &&
                    this.connectingDevice.getId().equals(device.getId())) {
                AnimationDrawable anim = createLoadingAnimation();
                hole.icon.setImageDrawable(anim);
                anim.start();
            } else {
                hole.icon.setImageResource(R.drawable.search_tv);
            }
        } else if (currentDevice != null) {
            String ssid = currentDevice.getName();
            // A current-device name accepted by isAdaptateSsid marks a row connected on a name
            // match alone; otherwise name and id must both match. Example: current device "X" with
            // id "a" and a row "X" with id "b" gives the connected icon only in the first case.
            if (AdaptateUtil.isAdaptateSsid(ssid)) {
                if (ssid.equals(item.getDevice().getName()))
                    hole.icon.setImageResource(R.drawable.search_connected);
                else
                    hole.icon.setImageResource(R.drawable.search_tv);
            } else {
                if (ssid.equals(item.getDevice().getName())
                        && currentDevice.getId().equals(item.getDevice().getId()))
                    hole.icon.setImageResource(R.drawable.search_connected);
                else
                    hole.icon.setImageResource(R.drawable.search_tv);
            }

        } else if (device.getName().equals(highlightName)) {
            // Reached only when nothing is connecting and there is no current device.
            AnimationDrawable anim = createLoadingAnimation();
            hole.icon.setImageDrawable(anim);
            anim.start();
        } else {
            hole.icon.setImageResource(R.drawable.search_tv);
        }
        return convertView;
    }

    private View getDongleDeView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dongle_de_item, null);
            DongleDeItemHole hole = new DongleDeItemHole();
            hole.nameText = (TextView) convertView.findViewById(R.id.device_text);
            hole.ipText = (TextView) convertView.findViewById(R.id.device_ip);
            hole.icon = (ImageView) convertView.findViewById(R.id.device_icon);

            convertView.setTag(hole);
        }
        DongleDeItemHole hole = (DongleDeItemHole) convertView.getTag();
        DeviceItem item = (DeviceItem) getItem(position);
        Device device = item.getDevice();
        hole.nameText.setText(item.getName());
        hole.ipText = (TextView) convertView.findViewById(R.id.device_ip);
        hole.ipText.setText(item.getDevice().getId());
        // Same precedence as TV rows, but a dongle row shows as connected only when the current
        // name passes isAdaptateSsid and both name and id match. Any other current device leaves
        // the plain dongle icon.
        if (this.connectingDevice != null) {
            if (this.connectingDevice.getName().equals(device.getName()) &&
                    this.connectingDevice.getId().equals(device.getId())) {
                AnimationDrawable anim = createLoadingAnimation();
                hole.icon.setImageDrawable(anim);
                anim.start();
            } else {
                hole.icon.setImageResource(R.drawable.search_dongle);
            }
        } else if (currentDevice != null) {
            String ssid = currentDevice.getName();
            if (AdaptateUtil.isAdaptateSsid(ssid)) {
                if (ssid.equals(device.getName())
                        && currentDevice.getId().equals(device.getId()))
                    hole.icon.setImageResource(R.drawable.search_connected);
                else
                    hole.icon.setImageResource(R.drawable.search_dongle);
            } else
                hole.icon.setImageResource(R.drawable.search_dongle);

        } else if (device.getName().equals(highlightName)) {
            AnimationDrawable anim = createLoadingAnimation();
            hole.icon.setImageDrawable(anim);
            anim.start();
        } else {
            hole.icon.setImageResource(R.drawable.search_dongle);
        }
        return convertView;
    }

    private View getDongleApView(int position, View convertView, ViewGroup parent) {
        // The item is read before any inflation because every field bound below comes from its
        // DongleData.
        DeviceItem item = (DeviceItem) getItem(position);
        DongleData wireless = item.getDongle();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dongle_wifi_item, null);
            DongleApItemHole hole = new DongleApItemHole();
            hole.nameText = (TextView) convertView.findViewById(R.id.device_text);
            hole.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            hole.wifiFlag = (ImageView) convertView.findViewById(R.id.wifi_flag);
            hole.wifiLock = (ImageView) convertView.findViewById(R.id.wifi_lock);
            hole.rightSlip = (RightSlip) convertView.findViewById(R.id.layoutRightSlip);
            convertView.setTag(hole);
        }
        DongleApItemHole hole = (DongleApItemHole) convertView.getTag();
        // The listener, press colors and divider are set on every bind, so a recycled row gets
        // them again.
        hole.rightSlip.setOnRightShowListener(rightShowHandler);
        hole.rightSlip.setPressColor(R.color.common_item_not_pressed_bg,R.color.common_item_pressed_bg);
        convertView.findViewById(R.id.vLine).setVisibility(View.VISIBLE);

        hole.nameText.setText(wireless.ssid);

        // Levels 0 and 1 map to their own icons, 2 and 3 share wifi2, and 4, 5 or any other value,
        // negatives included, fall to wifi3.
        int signalLevel = wireless.getSignalLevel();
        switch (signalLevel) {
            case 0:
                hole.wifiFlag.setImageResource(R.drawable.wifi0);
                break;
            case 1:
                hole.wifiFlag.setImageResource(R.drawable.wifi1);
                break;
            case 2:
                hole.wifiFlag.setImageResource(R.drawable.wifi2);
                break;
            case 3:
                hole.wifiFlag.setImageResource(R.drawable.wifi2);
                break;
            case 4:
            case 5:
                hole.wifiFlag.setImageResource(R.drawable.wifi3);
                break;
            default:
                hole.wifiFlag.setImageResource(R.drawable.wifi3);
        }

        // The lock is shown for any non-zero security value.
        if (wireless.security == 0) {
            hole.wifiLock.setVisibility(View.GONE);
        } else {
            hole.wifiLock.setVisibility(View.VISIBLE);
        }

        // onDown in MyOnGestureListener reads the DongleData back from the right view's tag, while
        // the slip itself carries the whole DeviceItem.
        hole.rightSlip.getRightView().setTag(wireless);
        hole.rightSlip.setTagObject(item);
        // The icon is reset before the highlight check, so a recycled row that was animating shows
        // the plain icon unless its SSID equals highlightName.
        hole.icon.setImageResource(R.drawable.search_dongle);

        if (highlightName.equals(wireless.ssid)) {
            AnimationDrawable anim = createLoadingAnimation();
            hole.icon.setImageDrawable(anim);
            anim.start();
        }


        // The cast assumes the slip's right view is a Button. touchListener routes that button's
        // touches to the shared gesture detector.
        Button rightView = (Button) hole.rightSlip.getRightView();
        rightView.setOnTouchListener(touchListener);

        // Configured networks get the delete background and white text, and the rest get fixed
        // color values. The touch listener above is attached in both cases.
        if (wireless.configured) {
            rightView.setBackgroundResource(R.drawable.delete_bg);
            rightView.setTextColor(Color.WHITE);
        } else {
            rightView.setBackgroundColor(0xffd5d5d5);
            rightView.setTextColor(0xffbcbcbc);
        }

        return convertView;
    }

    /**
     * A single instance is shared by every access-point row and forwards both callbacks to
     * rightShowListener when it is set.
     */
    private RightSlip.OnRightShow rightShowHandler = new RightSlip.OnRightShow() {
        @Override
        public void rightShow(RightSlip slip) {
            if (rightShowListener != null) {
                rightShowListener.rightShow(slip);
            }
        }

        @Override
        public void onSingleTapUp(RightSlip slip) {
            if (rightShowListener != null) {
                rightShowListener.onSingleTapUp(slip);
            }
        }
    };
    /**
     * The drawable is loaded from resources on each call, and the cast requires R.anim.loading_3
     * to be an animation-list.
     */
    private AnimationDrawable createLoadingAnimation() {
        Resources r = context.getResources();
        return (AnimationDrawable) r.getDrawable(R.anim.loading_3);
    }


    /**
     * Holders cache a row's child views and are stored as the row view's tag.
     */
    class TVDEItemHole {
        ImageView icon;
        TextView nameText;
        TextView ipText;

    }

    class DongleDeItemHole {
        public ImageView icon;
        public TextView nameText;
        public TextView ipText;
    }

    class DongleApItemHole {
        public ImageView icon;
        public TextView nameText;
        public ImageView wifiFlag;
        public ImageView wifiLock;
        public RightSlip rightSlip;
    }

    private GestureDetector gestureDetector;
    private MyOnGestureListener gestureListener;

    private OnWifiClear wifiClearListener;

    public interface OnWifiClear {
        void onClear(DongleData wireless);
    }

    /**
     * One listener serves every row, so touchListener sets targetView just before each event to
     * tell onDown which button was touched.
     */
    private class MyOnGestureListener implements GestureDetector.OnGestureListener {
        private View targetView;

        public void setTargetView(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // getParent().getParent() assumes the button sits two levels below its RightSlip. The
            // slip is closed before the clear listener is called. The return value has no effect
            // on the row, because touchListener always returns true.
            DongleData wireless = (DongleData) targetView.getTag();
            ((RightSlip) targetView.getParent().getParent()).hideRight();
            if (wifiClearListener != null)
                wifiClearListener.onClear(wireless);

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right:
                    DongleData wireless = (DongleData) v.getTag();
                    ((RightSlip) v.getParent()).hideRight();
                    if (wifiClearListener != null)
                        wifiClearListener.onClear(wireless);
                    break;

                default:
                    break;
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The target is set before the event is passed on, so onDown reads this button's tag.
            // Returning true consumes every event, so the button's own touch handling never runs.
            gestureListener.setTargetView(v);
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };
}
