package com.welvavan.sdk.module;

/**
 * An answer that carries nothing beyond its status.
 */
public class SimpleBaseInfo extends BaseInfo {
}
