/*
 * Stand-in for play-services-games' GamesClient: keeps where Play Games popups are shown.
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    private int popupGravity;
    private View popupView;

    public void setGravityForPopups(int gravity) {
        popupGravity = gravity;
    }

    public void setViewForPopups(View view) {
        popupView = view;
    }
}
