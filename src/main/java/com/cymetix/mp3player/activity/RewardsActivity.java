package com.cymetix.mp3player.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cymetix.config.SettingsAlien;
import com.cymetix.mp3player.R;

/**
 * The rewards screen: shows the coin balance. It grants no coins.
 */
public class RewardsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the static balance as MusicActivity left it, formatted by R.string.coins (0 shows
        // as "Coins: 0").
        setContentView(R.layout.activity_rewards);
        ((TextView) findViewById(R.id.textCoins)).setText(getString(R.string.coins, SettingsAlien.COINS));
    }
}
