package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

/**
 * The answer to a gift claim; the code then shows among the user's gift codes.
 */
public class GiftCodeRes extends BaseInfo {
}
