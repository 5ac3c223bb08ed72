/*
 * A mutable holder of account settings: three boolean flags and four strings, with plain getters
 * and setters and no checks. Until a setter runs, the flags are false and the strings are null.
 */
package com.weldanor.libewusconfig;

/**
 * The facility's eWUŚ (insurance check) account, handed on to the eWUŚ app.
 */
public class EwusConfig {
    private boolean active;
    private String name;
    private String password;
    private String province;
    private boolean provider;
    private String providerId;
    private boolean test;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * This boolean getter uses the get prefix rather than is, unlike isActive, and getTest does
     * the same, so code that finds accessors by name must use getProvider and getTest.
     */
    public boolean getProvider() {
        return provider;
    }

    public void setProvider(boolean provider) {
        this.provider = provider;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public boolean getTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }
}
