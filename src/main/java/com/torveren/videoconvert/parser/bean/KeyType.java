/*
 * Names four key kinds: none, AES-128, sample AES and other methods.
 */
package com.torveren.videoconvert.parser.bean;

public enum KeyType {
  KEY_NONE,
  KEY_AES_128,
  KEY_SAMPLE_AES,
  KEY_OTHER_METHOD
}
