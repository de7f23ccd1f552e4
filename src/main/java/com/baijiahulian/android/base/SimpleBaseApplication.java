/*
 * Main-process startup runs a fixed sequence of abstract hooks that subclasses implement, passing
 * in the shared singletons to configure; other processes do nothing.
 */
package com.baijiahulian.android.base;

import com.baijiahulian.android.base.network.NetworkManager;
import com.baijiahulian.android.base.share.ShareManager;
import com.baijiahulian.android.base.user.UserAccount;

public abstract class SimpleBaseApplication extends BaseApplication {

    /**
     * 主进程创建时的回调
     */
    @Override
    public void onCreateWithMainProcess() {
        initCommonParams();
        // Runs after initCommonParams, so the user account setup can rely on the common
        // parameters.
        initUserAccount(UserAccount.getInstance());
        initNetworkManager(NetworkManager.getInstance());
        // The ShareManager is taken from the UserAccount singleton only after initUserAccount has
        // run on it.
        initShare(UserAccount.getInstance().getShareManager());
        initOthers();
    }

    /**
     * 初始化通用参数
     */
    protected abstract void initCommonParams();

    /**
     * 初始化用户系统
     *
     * @param userAccount 用户系统
     */
    public abstract void initUserAccount(UserAccount userAccount);

    /**
     * 初始化网络模块
     *
     * @param networkManager 网络模块
     */
    public abstract void initNetworkManager(NetworkManager networkManager);

    /**
     * 初始化分享模块
     *
     * @param shareManager 分享模块
     */
    public abstract void initShare(ShareManager shareManager);

    /**
     * 初始化其他
     */
    public abstract void initOthers();

    /**
     * 其他进程创建时的回调
     */
    @Override
    protected void onCreateWithOtherProcess() {
    }
}
