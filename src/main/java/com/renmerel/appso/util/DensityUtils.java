package com.renmerel.appso.util;

/**
 * The same conversions as DensityUtil, under the name part of the code uses.
 */
public class DensityUtils extends DensityUtil {
}
