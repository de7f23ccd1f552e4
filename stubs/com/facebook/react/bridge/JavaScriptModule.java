// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: marks an interface that JavaScript implements.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
