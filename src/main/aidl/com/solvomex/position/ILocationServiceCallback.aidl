package com.solvomex.position;

interface ILocationServiceCallback {
    void requestLocation();
}
