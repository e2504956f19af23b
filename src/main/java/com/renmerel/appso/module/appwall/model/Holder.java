/*
 * Empty public class that declares no fields or methods.
 */
package com.renmerel.appso.module.appwall.model;

public class Holder {
}
