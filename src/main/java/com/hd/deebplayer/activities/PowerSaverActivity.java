package com.hd.deebplayer.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hd.deebplayer.R;
import com.hd.deebplayer.bus.ReleasePoserSaverEvent;
import com.hd.deebplayer.customviews.SlideToUnlockView;

import org.greenrobot.eventbus.EventBus;

public class PowerSaverActivity extends AppCompatActivity {

    @BindView(R.id.turn_off_battery_saver) SlideToUnlockView mTurnOffScreenButton;
    // -1 until read; the level and the mode (0 manual, 1 automatic) to restore on leaving.
    private int mOriginalBrightness = -1;
    private int mOriginalBrightnessMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_powersaver);
        ButterKnife.bind(this);

        final Context context = getApplicationContext();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if( ! hasWriteSettingsPermission(context) ){
                changeWriteSettingsPermission(context);
            } else {
                // Read only when the permission is already held. If it is granted later from the
                // settings page, onResume reads it on the way back.
                mOriginalBrightness = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        0);
                mOriginalBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                // 5 on the system 0–255 brightness scale. The default 0 above applies only when
                // the setting is absent.
                changeScreenBrightness(context, 5);
            }
        } else {
            mOriginalBrightness = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    0);
            mOriginalBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
            changeScreenBrightness(context, 5);
        }

        mTurnOffScreenButton.setOnFinishListener(new SlideToUnlockView.OnFinishListener() {
            @Override
            public void onFinish() {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                    // The permission can be revoked while this screen is shown. In that case the
                    // slider only reopens the settings page and the activity stays.
                    if( ! hasWriteSettingsPermission(context) ){
                        changeWriteSettingsPermission(context);
                    } else {
                        changeScreenBrightness(context, mOriginalBrightness);
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mOriginalBrightnessMode);
                        // finish() leads to onStop, which leaves the brightness and the event to
                        // this branch.
                        EventBus.getDefault().post(new ReleasePoserSaverEvent());
                        PowerSaverActivity.this.finish();
                    }
                } else {
                    changeScreenBrightness(context, mOriginalBrightness);
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mOriginalBrightnessMode);
                    EventBus.getDefault().post(new ReleasePoserSaverEvent());
                    PowerSaverActivity.this.finish();
                }
            }
        });
    }

    /**
     * Below M writing needs no runtime grant. Callers check the version first and never act on
     * this false.
     */
    private boolean hasWriteSettingsPermission(Context context){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            return Settings.System.canWrite(context);
        } else{
            return false;
        }
    }

    /**
     * If no activity handles the request, it is dropped with only a stack trace.
     */
    private void changeWriteSettingsPermission(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + PowerSaverActivity.this.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch( ActivityNotFoundException e ) {
            e.printStackTrace();
        }
    }

    private void changeScreenBrightness(Context context, int brightnessLevel){
        // Manual mode is set first so the level written next takes effect.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessLevel);
    }


    /**
     * Back from the settings page with the permission granted there, power saving starts as on
     * opening.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if( mOriginalBrightness < 0 && hasWriteSettingsPermission(getApplicationContext()) ){
            mOriginalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
            mOriginalBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
            changeScreenBrightness(getApplicationContext(), 5);
        }
    }

    /**
     * Any stop, such as leaving the app or the screen turning off, ends power saving: brightness
     * is restored and the activity closes. Without the permission the stop comes from the
     * settings page asking for it, and the activity stays for the answer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Writing system settings without the permission throws on M and later. After the
        // slider, which has ended power saving itself, nothing is left to do.
        if( !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasWriteSettingsPermission(getApplicationContext())) ){
            changeScreenBrightness(getApplicationContext(), mOriginalBrightness);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mOriginalBrightnessMode);
            EventBus.getDefault().post(new ReleasePoserSaverEvent());
            finish();
        }
    }

    /**
     * Back is swallowed, so the slider or leaving the screen are the only ways out.
     */
    @Override
    public void onBackPressed(){
        // do nothing
    }
}
