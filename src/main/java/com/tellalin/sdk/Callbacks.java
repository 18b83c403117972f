/*
 * Groups three generic callback interfaces: success only, failure only, and both with separate
 * value types; @Keep keeps them through code shrinking.
 */
package com.tellalin.sdk;

import android.support.annotation.Keep;

/**
 * Convenience interfaces for providing callbacks with certain return types.
 */
@Keep
public interface Callbacks {

    @Keep
    interface WithOnlySuccess <T> {

        void onSuccess(final T t);

    }

    @Keep
    interface WithOnlyFailure <T> {

        void onFailure(final T t);

    }

    @Keep
    interface WithSuccessAndFailure <TS, TF> {

        void onSuccess(final TS ts);

        void onFailure(final TF tf);

    }

}
