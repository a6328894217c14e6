package com.obtanor.sdk.base;

/**
 * Marks a fragment that shows one of the app's lists.
 */
public interface FragmentView {
}
