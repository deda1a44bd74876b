package com.welvavan.sdk;

/**
 * The channel of the SDK's events on EventNotifyCenter. A game listens here for 1025 (login, with
 * its LoginCode), 1027 (logout), 1289 and 1033 (pay results, with PayCode and order number).
 */
public class SdkEvent {
}
