package com.valvinix.app;

/**
 * The lock screen for API 10 and below.
 */
public class lockPreHoney extends lock {
}
