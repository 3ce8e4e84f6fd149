/*
 * Stand-in for the Aliyun player SDK's InfoCode: the info the stand-in player reports.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition
}
