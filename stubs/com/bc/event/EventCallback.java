// Stand-in for the Clover ad SDK's event callback (com.bc.event.EventCallback): handed to
// EventTracker.track with an event; the stand-in tracker sends nothing, so nothing comes back.
package com.bc.event;

public class EventCallback {
}
