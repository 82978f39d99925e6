package com.telnevex.chuci.mode;

/**
 * Declares no fields or methods.
 */
public class MyComment {
}
