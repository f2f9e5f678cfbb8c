/*
 * Uploads the online role's server id and role name through a ServerInfoPresenter, with this class
 * acting as that presenter's view. saveOnLineRoleInfo sends only the first call and ignores later
 * ones until resetAlreadySave clears the flag. The presenter reports back through the update
 * callbacks, which only log, and setPresenter keeps the presenter so that shutDown can unsubscribe
 * it. setContext must run before an upload, because the upload uses that context and shutDown
 * drops it.
 */
package com.EldaLio.user;

import android.content.Context;

import com.EldaLio.data.model.RoleInfo;
import com.EldaLio.module.user.contract.ServerInfoMvp.ServerInfoContract;
import com.EldaLio.module.user.contract.ServerInfoMvp.ServerInfoView;
import com.EldaLio.module.user.presenter.ServerInfoPresenter;
import com.EldaLio.utils.LogUtil;

/**
 * The role that is online: uploaded to the server once, at enterServer, until resetAlreadySave.
 */
public class OnLineUser implements ServerInfoView {

    /**
     * Eager singleton, so every caller shares one upload flag, context and presenter.
     */
    private static final OnLineUser instance = new OnLineUser();

    private Context context;
    private boolean alreadySave;
    private ServerInfoContract presenter;

    public static OnLineUser getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void saveOnLineRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                   String userName) {
        // The flag is raised before the request is made, so a failed upload also counts as done
        // until resetAlreadySave is called.
        if (alreadySave) {
            return;
        }
        alreadySave = true;
        // A new presenter is made for each upload; context is null here if setContext never ran or
        // shutDown has cleared it.
        new ServerInfoPresenter(this).updateServerInfo(context, serverId, roleName);
    }

    public void resetAlreadySave() {
        alreadySave = false;
    }

    /** The game is ending: drops the upload in flight and the context. */
    public void shutDown() {
        // Null until setPresenter has been called.
        if (presenter != null) {
            presenter.unsubscribe();
        }
        context = null;
    }

    @Override
    public void setPresenter(ServerInfoContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUpdateServerInfoSuccess(String msg) {
        LogUtil.debug("在线角色信息上传成功 = " + msg);
    }

    @Override
    public void onUpdateServerInfoFail(String msg) {
        LogUtil.error("在线角色信息上传失败 = " + msg);
    }

    @Override
    public void onLoadRoleInfoSuccess(int code, RoleInfo role) {

    }

    @Override
    public void onLoadRoleInfoFail(String msg) {

    }
}
