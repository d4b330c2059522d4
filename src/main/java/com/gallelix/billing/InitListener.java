/*
 * Callback told whether billing setup and inventory loading both succeeded.
 */
package com.gallelix.billing;

public interface InitListener {
    void onResult(boolean success);
}
