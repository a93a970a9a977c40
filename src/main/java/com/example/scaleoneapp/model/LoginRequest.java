/*
 * Holds the email and password that are passed to the service's login call.
 */
package com.example.scaleoneapp.model;

/** POST login.php */
public class LoginRequest {

    public String email;
    public String password;

    public LoginRequest(String email, String password) {
        this.email    = email;
        this.password = password;
    }
}
