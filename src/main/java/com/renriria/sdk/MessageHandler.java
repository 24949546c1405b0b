/*
 * Generic callback taking a subject and an object; this code uses it with a WebView and a Uri.
 */
package com.renriria.sdk;

interface MessageHandler<T, U> {
    void handle(T subject, U object);
}
