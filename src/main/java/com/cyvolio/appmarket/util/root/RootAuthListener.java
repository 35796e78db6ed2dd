/*
 * Callback through which a root request reports its integer result.
 */
package com.cyvolio.appmarket.util.root;

public interface RootAuthListener {
    void onRootResult(int result);
}
