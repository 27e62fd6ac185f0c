/*
 * Callback contract with a single method that receives the new keyboard visibility.
 */
package com.norribex.parentalcontrol.secureteen.receiver;

/**
 * Told when the soft keyboard opens or closes.
 */
public interface KeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean visible);
}
