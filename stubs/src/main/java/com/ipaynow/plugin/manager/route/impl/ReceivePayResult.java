package com.ipaynow.plugin.manager.route.impl;

/**
 * Stand-in for the Ipaynow plugin's result receiver (the plugin is not to be had here). respCode:
 * "00" paid, "01" failed, "02" cancelled by the user.
 */
public interface ReceivePayResult {
    void onIpaynowTransResult(String respCode, String respMsg);
}
