/*
 * Pairs the presenter that uploads a server id and role name and loads the current role with the
 * view told of each result; BaseAccountActivity only loads.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

import com.EldaLio.data.model.RoleInfo;

public interface ServerInfoMvp {

    interface ServerInfoContract extends BaseMvp.BaseContract {
        /**
         * The role name goes with the server id in a single upload.
         */
        void updateServerInfo(Context context, String serverId, String roleName);

        void loadRoleInfo(Context context);
    }

    interface ServerInfoView {
        void setPresenter(ServerInfoContract presenter);

        void onUpdateServerInfoSuccess(String msg);

        void onUpdateServerInfoFail(String msg);

        /** code 0: role is the current role; otherwise there is none. */
        void onLoadRoleInfoSuccess(int code, RoleInfo role);

        void onLoadRoleInfoFail(String msg);
    }
}
