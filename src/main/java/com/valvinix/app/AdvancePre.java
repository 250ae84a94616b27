package com.valvinix.app;

/**
 * Advanced settings for API 13 and below.
 */
public class AdvancePre extends Advance {
}
