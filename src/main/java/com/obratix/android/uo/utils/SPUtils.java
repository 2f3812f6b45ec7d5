package com.obratix.android.uo.utils;

/**
 * com.base.deviceutils.utils.SPUtils under this package's name: the same calls and the same file.
 */
public class SPUtils extends com.base.deviceutils.utils.SPUtils {
}
