/*
 * Contract for claiming a gift bag for a game role in four steps: load the gift's detail, load the
 * servers, load one server's roles, then receive the gift. Each step has its own success and fail
 * callback on the view. BaseAccountActivity drives the steps in that order.
 */
package com.EldaLio.module.user.contract;

import android.content.Context;

import com.EldaLio.data.model.GiftBagItem;
import com.EldaLio.data.model.RoleInfo;

import java.util.List;

public interface GiftBagMvp {

    interface GiftBagContract extends BaseMvp.BaseContract {
        void loadGiftBagDetailById(Context context, String giftId);

        void loadServerList(Context context);

        void loadServerRoleList(Context context, String serverId);

        /**
         * Takes both the id and the name of the server and of the role, with the gift id, all
         * gathered in the earlier steps.
         */
        void receiveGiftBag(Context context, String serverId, String serverName, String roleId, String giftId,
                            String roleName);
    }

    interface GiftBagView {
        void setPresenter(GiftBagContract presenter);

        void loadGiftBagDetailByIdSuccess(GiftBagItem giftBag);

        void loadGiftBagDetailByIdFail(String msg);

        void getServerListSuccess(List<RoleInfo> servers);

        void getServerListFail(String msg);

        void getServerRoleListSuccess(List<RoleInfo> roles);

        void getServerRoleListFail(String msg);

        /** code 0: giftCode is the claimed code; otherwise msg tells why not. */
        void getGiftBagSuccess(int code, String giftCode, String msg);

        void getGiftBagFail(String msg);
    }
}
