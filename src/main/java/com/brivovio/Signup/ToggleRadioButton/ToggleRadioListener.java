/*
 * Callback contract with one method per toggle direction, each receiving the button that changed
 * state.
 */
package com.brivovio.Signup.ToggleRadioButton;

public interface ToggleRadioListener {

    void toggleOn(ToggleRadioButton toggleRadio);

    void toggleOff(ToggleRadioButton toggleRadio);
}
