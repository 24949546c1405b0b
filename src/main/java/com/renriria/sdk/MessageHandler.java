package com.renriria.sdk;

interface MessageHandler<T, U> {
    void handle(T arg1, U arg2);
}
