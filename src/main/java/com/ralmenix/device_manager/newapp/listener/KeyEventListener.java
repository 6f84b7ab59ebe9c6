package com.ralmenix.device_manager.newapp.listener;

/**
 * Told of a key tapped on a keyboard page: the page, the key name and the key's tag.
 */
public interface KeyEventListener {
    void onKeyEvent(int page, String key, Object value);
}
