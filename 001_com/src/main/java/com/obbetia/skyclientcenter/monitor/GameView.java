/*
 * Switches the hosting SkyTvMonitor screen between its button bar and its game area by toggling
 * the visibility of the btns and gameLayout views found in the activity. The constructor inflates
 * game_view into a field and then calls hideView, so each new instance starts with the buttons
 * shown and the game area gone.
 */
package com.obbetia.skyclientcenter.monitor;

import android.view.View;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.view.TelecontrollerView;

public class GameView {
    private SkyTvMonitor activity;

    public static final int NORMAL = 0;// 鼠标和键盘
    public static final int MOUSE = 1;// 鼠标游戏
    public static final int SENSOR = 2;// 体感游戏
    public boolean isMouseSensor = false;


    private View gameView = null;

    public GameView(SkyTvMonitor activity) {
        this.activity = activity;
        initView();
        hideView();
    }

    private TelecontrollerView.TelecontrollerListener telecontrollerListener = new TelecontrollerView.TelecontrollerListener() {

        public int getTop() {
            int[] location = new int[2];
            return location[1];
        }

        public int getLeft() {
            return 0;
        }
    };

    public void initView() {
        gameView = View.inflate(activity, R.layout.game_view, null);
    }

    /**
     * Both ids must exist in the activity's current content, because findViewById returns null for
     * a missing id and the setVisibility call would then throw.
     */
    public void showView() {
        activity.findViewById(R.id.btns).setVisibility(View.GONE);
        activity.findViewById(R.id.gameLayout).setVisibility(View.VISIBLE);
    }

    public void hideView() {
        activity.findViewById(R.id.btns).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.gameLayout).setVisibility(View.GONE);
    }


    public void onDestroy() {
    }

}
