package com.example.scaleoneapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.scaleoneapp.utils.SessionManager;

/**
 * Launcher: opens the dashboard for a signed-in user, else the sign-in screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_splash);
        startActivity(new Intent(this,
                new SessionManager(this).isLoggedIn() ? HomeActivity.class : MainActivity.class));
        finish();
    }
}
