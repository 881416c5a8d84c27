/*
 * Stand-in for the publisher's SDK: the sign-in token, which the app only passes along.
 */
package com.mar.sdk.verify;

public class UToken {
}
