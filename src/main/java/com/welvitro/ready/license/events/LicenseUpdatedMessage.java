/*
 * An empty message type whose class alone carries the event.
 */
package com.welvitro.ready.license.events;

public class LicenseUpdatedMessage {
}
