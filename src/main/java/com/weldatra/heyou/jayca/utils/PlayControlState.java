/*
 * Enum of player states: stopped, playing, error, loading, load finished, complete, next-track
 * change and idle.
 */
package com.weldatra.heyou.jayca.utils;

public enum PlayControlState {
    Stop,
    Playing,
    Error,
    Loading,
    LoadEnd,
    Complete,
    NextPlayMusicChange,
    IDLE
}
