package com.example.unitv.utils;

import com.example.unitv.activities.CanaisJogosActivity;

// Abre o jogo descrito pelo JSON a partir da activity.
public class GameOpenRunnable implements Runnable {
    private final CanaisJogosActivity activity;
    private final String json;

    public GameOpenRunnable(CanaisJogosActivity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        // The activity serves as the Context, so toasts and the player start from it.
        GameChannelHelper.openGameFromJson(activity, json);
    }
}
