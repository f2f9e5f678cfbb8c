/*
 * Runs the user center as one screen that is the view of six presenters, each built in onCreate
 * and handed back through its own setPresenter overload. Button clicks go through onClick to a
 * presenter, and each answer arrives in the matching callback, which writes to the message line,
 * the role line or the one shared list. Claiming a gift is a chain: a gift tap loads its detail,
 * the detail loads the servers, a server tap loads its roles, and a role tap sends the claim. The
 * gift and server fields carry the earlier choices between steps. onDestroy unsubscribes all six
 * presenters.
 */
package com.EldaLio.module.user.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EldaLio.config.AppConfig;
import com.EldaLio.data.model.GiftBagItem;
import com.EldaLio.data.model.RoleInfo;
import com.EldaLio.module.user.contract.AccountMvp.AccountContract;
import com.EldaLio.module.user.contract.AccountMvp.AccountView;
import com.EldaLio.module.user.contract.AccountUpdateMvp.AccountUpdateContract;
import com.EldaLio.module.user.contract.AccountUpdateMvp.AccountUpdateView;
import com.EldaLio.module.user.contract.GiftBagListMvp.GiftBagListContract;
import com.EldaLio.module.user.contract.GiftBagListMvp.GiftBagListView;
import com.EldaLio.module.user.contract.GiftBagMvp.GiftBagContract;
import com.EldaLio.module.user.contract.GiftBagMvp.GiftBagView;
import com.EldaLio.module.user.contract.MyGiftBagMvp.MyGiftBagContract;
import com.EldaLio.module.user.contract.MyGiftBagMvp.MyGiftBagView;
import com.EldaLio.module.user.contract.ServerInfoMvp.ServerInfoContract;
import com.EldaLio.module.user.contract.ServerInfoMvp.ServerInfoView;
import com.EldaLio.module.user.presenter.AccountPresenter;
import com.EldaLio.module.user.presenter.AccountUpdatePresenter;
import com.EldaLio.module.user.presenter.GiftBagListPresenter;
import com.EldaLio.module.user.presenter.GiftBagPresenter;
import com.EldaLio.module.user.presenter.MyGiftBagPresenter;
import com.EldaLio.module.user.presenter.ServerInfoPresenter;
import com.EldaLio.sdk.OkSdkManager;
import com.EldaLio.utils.ResourceUtils;

import java.util.List;

/**
 * The user center, opened from the float point: the current role, password changes (with a code,
 * or with the old password), the gift bags with claiming one for a role, and my gift bags. Answers
 * and failures show in its message line; lists show in its list.
 */
public class BaseAccountActivity extends Activity implements AccountView, AccountUpdateView, GiftBagListView,
        GiftBagView, MyGiftBagView, ServerInfoView, View.OnClickListener {

    /**
     * The six presenter fields are assigned only in the setPresenter overloads.
     */
    private AccountContract accountPresenter;
    private AccountUpdateContract accountUpdatePresenter;
    private GiftBagListContract giftBagListPresenter;
    private GiftBagContract giftBagPresenter;
    private MyGiftBagContract myGiftBagPresenter;
    private ServerInfoContract serverInfoPresenter;

    private EditText oldPassword;
    private EditText newPassword;
    private EditText code;
    private TextView role;
    private TextView message;
    private LinearLayout list;

    /**
     * The gift and the server picked in earlier steps of the claim, read by the role tap.
     */
    private GiftBagItem gift;
    private RoleInfo server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "ok_activity_account", "layout"));
        // Gives OkSdkManager this activity before the views are looked up.
        OkSdkManager.getInstance().setAccountActivity(this);
        oldPassword = (EditText) view("ok_account_old_password");
        newPassword = (EditText) view("ok_account_new_password");
        code = (EditText) view("ok_account_code");
        role = (TextView) view("ok_account_role");
        message = (TextView) view("ok_account_message");
        list = (LinearLayout) view("ok_account_list");
        // Every listed button shares this activity as its listener; onClick tells them apart by
        // id.
        for (String button : new String[]{"ok_account_code_button", "ok_account_change_button",
                "ok_account_update_button", "ok_account_gift_button", "ok_account_my_gift_button",
                "ok_account_close_button"}) {
            view(button).setOnClickListener(this);
        }
        new AccountPresenter(this);
        new AccountUpdatePresenter(this);
        new GiftBagListPresenter(this);
        new GiftBagPresenter(this);
        new MyGiftBagPresenter(this);
        new ServerInfoPresenter(this);
        // Needs serverInfoPresenter to be set by the time this runs; the answer fills the role
        // line.
        serverInfoPresenter.loadRoleInfo(this);
    }

    /**
     * Resolves a view by its resource name through ResourceUtils, with "id" as the type.
     */
    private View view(String name) {
        return findViewById(ResourceUtils.getId(this, name, "id"));
    }

    /**
     * Trimmed text of a field, e.g. "  abc " gives "abc"; a field holding only spaces gives "".
     */
    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Each click looks the ids up by name and compares them in turn; a view matching none of
        // the six does nothing.
        int id = v.getId();
        if (id == ResourceUtils.getId(this, "ok_account_code_button", "id")) {
            // The code is requested for AppConfig.lastAccount, the same account the change below
            // uses.
            accountPresenter.requestCode(this, AppConfig.lastAccount);
        } else if (id == ResourceUtils.getId(this, "ok_account_change_button", "id")) {
            // The code path reads the new password and the code; oldPassword is not used here.
            accountPresenter.changePassword(this, AppConfig.lastAccount, text(newPassword), text(code));
        } else if (id == ResourceUtils.getId(this, "ok_account_update_button", "id")) {
            // The other path takes the old and new passwords and no code; both paths read the same
            // newPassword field.
            accountUpdatePresenter.updateAccount(this, text(oldPassword), text(newPassword));
        } else if (id == ResourceUtils.getId(this, "ok_account_gift_button", "id")) {
            // Always page 1; the result replaces the list in showGiftBagData.
            giftBagListPresenter.loadGiftBagList(this, 1);
        } else if (id == ResourceUtils.getId(this, "ok_account_my_gift_button", "id")) {
            myGiftBagPresenter.loadMyGiftBag(this, 1);
        } else if (id == ResourceUtils.getId(this, "ok_account_close_button", "id")) {
            finishPage();
        }
    }

    /** Adds an entry to the list; one with a click is a button. */
    private void addItem(String label, View.OnClickListener click) {
        // Button extends TextView, so either fits item; an entry without a click stays a plain
        // TextView.
        TextView item = click == null ? new TextView(this) : new Button(this);
        item.setText(label);
        item.setOnClickListener(click);
        list.addView(item);
    }

    public void finishPage() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // All six are released, so each must have been set through setPresenter.
        accountPresenter.unsubscribe();
        accountUpdatePresenter.unsubscribe();
        giftBagListPresenter.unsubscribe();
        giftBagPresenter.unsubscribe();
        myGiftBagPresenter.unsubscribe();
        serverInfoPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void setPresenter(AccountContract presenter) {
        accountPresenter = presenter;
    }

    @Override
    public void setPresenter(AccountUpdateContract presenter) {
        accountUpdatePresenter = presenter;
    }

    @Override
    public void setPresenter(GiftBagListContract presenter) {
        giftBagListPresenter = presenter;
    }

    @Override
    public void setPresenter(GiftBagContract presenter) {
        giftBagPresenter = presenter;
    }

    @Override
    public void setPresenter(MyGiftBagContract presenter) {
        myGiftBagPresenter = presenter;
    }

    @Override
    public void setPresenter(ServerInfoContract presenter) {
        serverInfoPresenter = presenter;
    }

    @Override
    public void onChangePasswordSuccess(String msg) {
        message.setText(msg);
    }

    @Override
    public void onCodeSent(String msg) {
        message.setText(msg);
    }

    @Override
    public void onRequestFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void onUpdateAccountSuccess(String msg) {
        message.setText(msg);
    }

    @Override
    public void onUpdateAccountFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void showGiftBagData(List<GiftBagItem> giftBags) {
        // The list is shared, so clearing it first lets gift bags replace servers, roles or
        // claimed gifts.
        list.removeAllViews();
        for (final GiftBagItem item : giftBags) {
            addItem(item.getGiftName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap starts the claim chain with this gift's id.
                    giftBagPresenter.loadGiftBagDetailById(BaseAccountActivity.this, item.getGiftId());
                }
            });
        }
    }

    @Override
    public void getGiftBagFailed(String msg) {
        // The list is emptied so an old list does not stay under the failure message.
        list.removeAllViews();
        message.setText(msg);
    }

    /** The gift's detail, then the servers to claim it on. */
    @Override
    public void loadGiftBagDetailByIdSuccess(GiftBagItem giftBag) {
        // Kept for the final receive call; a later detail load replaces it.
        gift = giftBag;
        message.setText(giftBag.getGiftName() + "：" + giftBag.getContent());
        // Every detail success goes on to the server list, so the list turns into servers.
        giftBagPresenter.loadServerList(this);
    }

    @Override
    public void loadGiftBagDetailByIdFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void getServerListSuccess(List<RoleInfo> servers) {
        list.removeAllViews();
        for (final RoleInfo item : servers) {
            addItem(item.getServerName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the tapped server, whose id and name go into the claim with the
                    // role.
                    server = item;
                    giftBagPresenter.loadServerRoleList(BaseAccountActivity.this, item.getServerId());
                }
            });
        }
    }

    @Override
    public void getServerListFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void getServerRoleListSuccess(List<RoleInfo> roles) {
        list.removeAllViews();
        for (final RoleInfo item : roles) {
            addItem(item.getRoleName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The roles only appear after a server tap set server, and servers only after
                    // a detail success set gift, so both are filled by this step.
                    giftBagPresenter.receiveGiftBag(BaseAccountActivity.this, server.getServerId(),
                            server.getServerName(), item.getRoleId(), gift.getGiftId(), item.getRoleName());
                }
            });
        }
    }

    @Override
    public void getServerRoleListFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void getGiftBagSuccess(int status, String giftCode, String msg) {
        // Status 0 joins message and code, e.g. "ok" and "X1" give "ok：X1"; any other status shows
        // the message alone.
        message.setText(status == 0 ? msg + "：" + giftCode : msg);
    }

    @Override
    public void getGiftBagFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void loadMyGiftBagSuccess(List<GiftBagItem> giftBags) {
        list.removeAllViews();
        for (GiftBagItem item : giftBags) {
            // Claimed gifts show as name：code with a null click, so they are plain text.
            addItem(item.getGiftName() + "：" + item.getGiftCode(), null);
        }
    }

    @Override
    public void loadMyGiftBagByIdFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void onUpdateServerInfoSuccess(String msg) {
        message.setText(msg);
    }

    @Override
    public void onUpdateServerInfoFail(String msg) {
        message.setText(msg);
    }

    @Override
    public void onLoadRoleInfoSuccess(int status, RoleInfo info) {
        // Shows server and role, separated by a space, only when status is 0 and info is present;
        // otherwise the fixed no-role text.
        role.setText(status == 0 && info != null ? info.getServerName() + " " + info.getRoleName() : "暂无角色信息");
    }

    @Override
    public void onLoadRoleInfoFail(String msg) {
        // A load failure goes to the role line, not the message line.
        role.setText(msg);
    }
}
