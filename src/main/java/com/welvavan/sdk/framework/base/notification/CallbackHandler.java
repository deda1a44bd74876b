package com.welvavan.sdk.framework.base.notification;

/**
 * A listener registered with EventNotifyCenter: its public methods annotated with
 * EventNotifyCenter.MessageHandler receive the events whose id they name.
 */
public abstract class CallbackHandler {
}
