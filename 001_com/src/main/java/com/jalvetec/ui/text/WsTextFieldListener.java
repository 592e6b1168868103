package com.jalvetec.ui.text;

/**
 * Told each time a wsTextField refuses input.
 */
public interface WsTextFieldListener {

    /**
     * Carries no detail: the listener only learns that input was refused.
     */
    void onError();
}
