package com.renmerel.appso.model;

/**
 * Use this for getting empty response body.
 */

public class Empty {
}
