/*
 * Collects an email and password, sends them through the shared Retrofit service and handles the
 * reply on the main thread. A tap runs login(), which checks the fields locally, shows the
 * progress bar and disables the button before the asynchronous call; onResponse and onFailure both
 * undo that. A reply counts as a sign-in only when it is a 2xx with a body whose success flag is
 * set. In that case SessionManager stores the token and user, HomeActivity starts, and this screen
 * finishes.
 */
package com.example.scaleoneapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.scaleoneapp.api.ApiClient;
import com.example.scaleoneapp.model.LoginRequest;
import com.example.scaleoneapp.model.LoginResponse;
import com.example.scaleoneapp.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen: email and password against login.php; on success the session is kept and the
 * dashboard opens.
 */
public class MainActivity extends AppCompatActivity {

    private EditText etEmail, etPassword;
    private TextView btnLogin;
    private ProgressBar progressBar;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_main);

        etEmail     = findViewById(R.id.etEmail);
        etPassword  = findViewById(R.id.etPassword);
        btnLogin    = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);

        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        // The email is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Disabled while the request runs so one tap signs in once. Both callbacks re-enable it.
        btnLogin.setEnabled(false);
        ApiClient.getService().login(new LoginRequest(email, password)).enqueue(new Callback<LoginResponse>() {
            @Override public void onResponse(Call<LoginResponse> call, Response<LoginResponse> res) {
                progressBar.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                // A 2xx reply whose body says success false still falls to the else branch, where
                // failMessage prefers the server's own message.
                if (res.isSuccessful() && res.body() != null && res.body().success) {
                    new SessionManager(MainActivity.this).saveLogin(res.body().token, res.body().user);
                    startActivity(new Intent(MainActivity.this, HomeActivity.class));
                    // Finishing takes this screen off the back stack, so Back from the dashboard
                    // does not come back to sign-in.
                    finish();
                } else {
                    // The entered fields stay for a retry.
                    Toast.makeText(MainActivity.this, ApiClient.failMessage(res, "Login failed"),
                            Toast.LENGTH_LONG).show();
                }
            }
            @Override public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                Toast.makeText(MainActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
