/*
 * Lets the user pick the contact-list text size with a seek bar and previews it live on a sample
 * TextView. The value is stored under Tools.SETTINGS_TEXT_SIZE only when the user lets go of the
 * bar. CustomListViewAdapter reads the same key with the same default of 15.
 */
package com.dorderia.contacts.egypt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import dorderia.contactsforegypt.R;

public class UserSettingsCustomActivity extends Activity {

    private SharedPreferences sharedPref;
    SeekBar prefSeekBar;
    TextView prefTvName;
    int textSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_settings);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        textSize=sharedPref.getInt(Tools.SETTINGS_TEXT_SIZE, 15);

        prefSeekBar=(SeekBar) findViewById(R.id.pref_custom_seekbar);
        prefTvName=(TextView) findViewById(R.id.pref_custom_tv);

        // The bar's progress is the text size itself, in the TextView's default unit (sp).
        prefSeekBar.setProgress(textSize);
        prefTvName.setTextSize(textSize);

        prefSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // commit writes synchronously, so the value is stored before this callback
                // returns.
                sharedPref.edit().putInt(Tools.SETTINGS_TEXT_SIZE, seekBar.getProgress()).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Preview only; nothing is saved while dragging.
                prefTvName.setTextSize(progress);
            }
        } );
    }
}
