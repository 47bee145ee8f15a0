/*
 * Serializable holder for a token and a uid string; it has no logic.
 */
package com.jaltalor.lib.net.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {
    public String token;
    public String uid;

}
