package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the IronSource SDK's placement (ad services are not rebuilt); the wrapper reads
 * nothing from it.
 */
public class Placement {
}
