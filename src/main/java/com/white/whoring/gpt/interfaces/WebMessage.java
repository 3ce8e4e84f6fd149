/*
 * Single-method callback that receives one message string.
 */
package com.white.whoring.gpt.interfaces;

public interface WebMessage {
     void onMessage(String message);
}
