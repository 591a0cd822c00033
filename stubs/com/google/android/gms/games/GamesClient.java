/*
 * Stand-in for play-services-games' GamesClient: where Play Games popups are shown is not kept,
 * as nothing reads it.
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    public void setGravityForPopups(int gravity) {
    }

    public void setViewForPopups(View view) {
    }
}
