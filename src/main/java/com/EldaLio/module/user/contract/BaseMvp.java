package com.EldaLio.module.user.contract;

/**
 * What every presenter shares.
 */
public interface BaseMvp {

    interface BaseContract {
        void subscribe();

        void unsubscribe();
    }
}
