/*
 * Stand-in of the collector host's API, which can't be had here.
 */
package com.ibm.jac;

/**
 * What the host loads as a collector; collectors extend CollectorV2, which implements it.
 */
public interface Collector {
}
