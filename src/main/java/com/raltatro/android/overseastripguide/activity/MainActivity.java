package com.raltatro.android.overseastripguide.activity;

import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.raltatro.android.overseastripguide.app.AppUpdate;
import com.raltatro.android.overseastripguide.layout.HomeLayout;

import java.io.Serializable;

/**
 * The launcher: shows the home screen and checks for updates. Opened from a home entry, it
 * carries that entry's ContinentCode and shows it as its title.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new HomeLayout(this));
        Serializable continentCode = getIntent().getSerializableExtra("ContinentCode");
        if (continentCode == null) {
            AppUpdate.getUpdateInfoAndDealWith(this, new Handler(Looper.getMainLooper()));
        } else {
            setTitle(continentCode.toString());
        }
    }
}
