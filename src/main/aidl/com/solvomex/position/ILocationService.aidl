package com.solvomex.position;

import com.solvomex.position.ILocationServiceCallback;

interface ILocationService {
    void registerCallback(ILocationServiceCallback cb);
    void unregisterCallback(ILocationServiceCallback cb);
    void startRequest();
    void stopRequest();
}
