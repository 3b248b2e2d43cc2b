/*
 * Hosts three bottom tabs: page, order and mine. Each tab is a fragment in one container that is
 * added on first use and afterwards hidden or shown, never replaced. The order and mine tabs need
 * a login; when the user is logged out they start LoginActivity with request code 602 or 603, and
 * onActivityResult switches to that tab when the login returns 200. onCreate registers a
 * connectivity receiver, opens the tab given by the fragment extra (default 1) and clears the
 * app's first-start flag. onDestroy unregisters the receiver, and the logout and go-to-page
 * fragment callbacks return to the first tab.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvozo.oto.receiver.NetConnectedReceiver;
import com.velvozo.oto.ui.fragment.MineFragment;
import com.velvozo.oto.ui.fragment.OrderFragment;
import com.velvozo.oto.ui.fragment.PageFragment;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.PSConfig;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

public class MainPageActivity extends FragmentActivity implements View.OnClickListener, MineFragment.onLogoutListener, OrderFragment.onGotoPageListener {
    private final static String TAG = "MainPageActivity";
    /**
     * A static reference to the activity, reassigned on every creation, so other code can reach
     * the latest instance. It is cleared when that instance is destroyed.
     */
    public static Activity instance = null;

    /**
     * Tab constants share the values 1 to 3 with the index field and the fragment extra.
     */
    private static final int TAB_PAGE_CHECKED = 1;
    private static final int TAB_ORDER_CHECKED = 2;
    private static final int TAB_MINE_CHECKED = 3;

    private ImageView mTabPage;
    private ImageView mTabOrder;
    private ImageView mTabMine;
    private FrameLayout content;

    private FragmentManager mFragmentManager;
    private PageFragment mPageFragment;
    private OrderFragment mOrderFragment;
    private MineFragment mMineFragment;

    // 记录当前界面
    private int index = 1;
    /**
     * Time of the last back press that showed the exit hint; 0 at start, so the first press always
     * shows it.
     */
    private long mExitTime;
    /**
     * Holds the launching intent at first, and is later reused for the login intents.
     */
    private Intent mIntent;
    private Context mContext;
    /**
     * Kept so onDestroy unregisters the same receiver instance that onCreate registered.
     */
    NetConnectedReceiver netReceiver;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments restored after a recreation are tracked again, so the tabs show them instead of adding more.
        if (fragment instanceof PageFragment) {
            mPageFragment = (PageFragment) fragment;
        } else if (fragment instanceof OrderFragment) {
            mOrderFragment = (OrderFragment) fragment;
        } else if (fragment instanceof MineFragment) {
            mMineFragment = (MineFragment) fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainpage);

        instance = this;
        mContext = this;

        // A return to the app within 60 seconds counts as the same analytics session.
        MobclickAgent.setSessionContinueMillis(60000);

        initNetReceiver();
        mFragmentManager = getSupportFragmentManager();

        mIntent = getIntent();

        // This local shadows the field. setUpView sets the field only for tabs 2 and 3, so for tab
        // 1 the field keeps its initial 1.
        int index = mIntent.getIntExtra("fragment", 1);
        setUpView(index);

        // Marks the first start as done once the main screen has been created.
        PSConfig.getInstance(MainPageActivity.this).setAppFirstStart(false);
    }

    public void initNetReceiver() {
        netReceiver = new NetConnectedReceiver();
        IntentFilter localFilter = new IntentFilter();
        // Delivers connectivity change broadcasts to the receiver until onDestroy unregisters it.
        localFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netReceiver, localFilter);
    }

    /**
     * 初始化
     */
    public void setUpView(int index) {

        mTabPage = (ImageView) findViewById(R.id.fw_tab_page);
        mTabOrder = (ImageView) findViewById(R.id.fw_tab_order);
        mTabMine = (ImageView) findViewById(R.id.fw_tab_mine);
        content = (FrameLayout) findViewById(R.id.fw_container);

        // Any value other than 1 to 3 shows no fragment, but the tab listeners below are still
        // wired.
        switch (index) {
            case 1:

                FragmentTransaction transactionCatalog = mFragmentManager.beginTransaction();
                // Hides every fragment created so far first, so only the one shown or added next
                // stays visible.
                hideFragments(transactionCatalog);
                // A fragment restored through onAttachFragment is shown again rather than a second
                // copy being added.
                if (mPageFragment == null) {
                    mPageFragment = new PageFragment();
                    transactionCatalog.add(
                            R.id.fw_container, mPageFragment);
                } else {
                    transactionCatalog.show(mPageFragment);
                }
                transactionCatalog.commit();
                setTabCheck(TAB_PAGE_CHECKED);

                break;
            case 2:
                // When the user is logged out, no transaction runs and the tab selection stays as
                // it was.
                if (PSConfig.getInstance(mContext).isLogin()) {
                    FragmentTransaction transactionLib = mFragmentManager.beginTransaction();
                    hideFragments(transactionLib);
                    if (mOrderFragment == null) {
                        mOrderFragment = new OrderFragment();
                        transactionLib.add(
                                R.id.fw_container, mOrderFragment);
                    } else {
                        transactionLib.show(mOrderFragment);
                    }
                    transactionLib.commit();
                    this.index = 2;
                    setTabCheck(TAB_ORDER_CHECKED);
                } else {
                    mIntent = new Intent(mContext, LoginActivity.class);
                    // Request code 602 is matched in onActivityResult to open the order tab after
                    // a successful login.
                    startActivityForResult(mIntent, 602);
                }
                break;
            case 3:
                if (PSConfig.getInstance(mContext).isLogin()) {
                    FragmentTransaction transactionCommon = mFragmentManager.beginTransaction();
                    hideFragments(transactionCommon);
                    if (mMineFragment == null) {
                        mMineFragment = new MineFragment();
                        transactionCommon.add(
                                R.id.fw_container, mMineFragment);
                    } else {
                        transactionCommon.show(mMineFragment);
                    }
                    transactionCommon.commit();
                    this.index = 3;
                    setTabCheck(TAB_MINE_CHECKED);
                } else {
                    mIntent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(mIntent, 603);
                }
                break;
            default:
                break;
        }

        mTabPage.setOnClickListener(this);
        mTabOrder.setOnClickListener(this);
        mTabMine.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit. For example, a press at 10000 shows the hint; a
            // second press at 11500 exits, while one at 12500 would show the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exit_time_tip, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
                finish();
            }
            // The back key is consumed in both branches, so the first press never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fw_tab_page:
                FragmentTransaction transactionCatalog = mFragmentManager.beginTransaction();
                hideFragments(transactionCatalog);
                if (mPageFragment == null) {
                    mPageFragment = new PageFragment();
                    transactionCatalog.add(
                            R.id.fw_container, mPageFragment);
                } else {
                    transactionCatalog.show(mPageFragment);
                }
                transactionCatalog.commit();
                // Unlike the tab-1 case in setUpView, a tap records index 1 explicitly.
                this.index = 1;
                setTabCheck(TAB_PAGE_CHECKED);

                break;
            case R.id.fw_tab_order:
                // Same login gate as in setUpView; a logged-out tap opens login with code 602.
                if (PSConfig.getInstance(mContext).isLogin()) {
                    FragmentTransaction transactionLib = mFragmentManager.beginTransaction();
                    hideFragments(transactionLib);
                    if (mOrderFragment == null) {
                        mOrderFragment = new OrderFragment();
                        transactionLib.add(
                                R.id.fw_container, mOrderFragment);
                    } else {
                        transactionLib.show(mOrderFragment);
                    }
                    transactionLib.commit();
                    this.index = 2;
                    setTabCheck(TAB_ORDER_CHECKED);
                } else {
                    mIntent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(mIntent, 602);
                }
                break;
            case R.id.fw_tab_mine:
                // A logged-out tap opens login with code 603, handled in onActivityResult.
                if (PSConfig.getInstance(mContext).isLogin()) {
                    FragmentTransaction transactionCommon = mFragmentManager.beginTransaction();
                    hideFragments(transactionCommon);
                    if (mMineFragment == null) {
                        mMineFragment = new MineFragment();
                        transactionCommon.add(
                                R.id.fw_container, mMineFragment);
                    } else {
                        transactionCommon.show(mMineFragment);
                    }
                    transactionCommon.commit();
                    this.index = 3;
                    setTabCheck(TAB_MINE_CHECKED);
                } else {
                    mIntent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(mIntent, 603);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 200 switches tabs; any other result, such as a cancelled login, leaves the
        // current tab as it is.
        if (requestCode == 602 && resultCode == 200) {
            FragmentTransaction transactionLib = mFragmentManager.beginTransaction();
            hideFragments(transactionLib);
            if (mOrderFragment == null) {
                mOrderFragment = new OrderFragment();
                transactionLib.add(
                        R.id.fw_container, mOrderFragment);
            } else {
                transactionLib.show(mOrderFragment);
            }
            // commitAllowingStateLoss is used because this callback can run before the activity
            // resumes, when a plain commit could throw after the state was saved.
            transactionLib.commitAllowingStateLoss();
            this.index = 2;
            setTabCheck(TAB_ORDER_CHECKED);
        } else if (requestCode == 603 && resultCode == 200) {
            FragmentTransaction transactionCommon = mFragmentManager.beginTransaction();
            hideFragments(transactionCommon);
            if (mMineFragment == null) {
                mMineFragment = new MineFragment();
                transactionCommon.add(
                        R.id.fw_container, mMineFragment);
            } else {
                transactionCommon.show(mMineFragment);
            }
            transactionCommon.commitAllowingStateLoss();
            this.index = 3;
            setTabCheck(TAB_MINE_CHECKED);
        }
        // The superclass call forwards the result, so fragments still receive results for their
        // own requests.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netReceiver);
        // A newer instance that was created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Hides each fragment that exists; tabs never opened are still null and are skipped. The
     * caller then shows or adds one fragment and commits.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (mPageFragment != null) {
            transaction.hide(mPageFragment);
        }
        if (mOrderFragment != null) {
            transaction.hide(mOrderFragment);
        }
        if (mMineFragment != null) {
            transaction.hide(mMineFragment);
        }
    }

    /**
     * Clears all three tabs, then selects one; an unknown value leaves none selected.
     */
    public void setTabCheck(int index) {
        mTabPage.setSelected(false);
        mTabOrder.setSelected(false);
        mTabMine.setSelected(false);
        switch (index) {
            case TAB_PAGE_CHECKED:
                mTabPage.setSelected(true);
                break;
            case TAB_ORDER_CHECKED:
                mTabOrder.setSelected(true);
                break;
            case TAB_MINE_CHECKED:
                mTabMine.setSelected(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLogout() {
        // Returns to the page tab after a logout, using commitAllowingStateLoss so it does not
        // throw if the state is already saved.
        FragmentTransaction transactionCatalog = mFragmentManager.beginTransaction();
        hideFragments(transactionCatalog);
        if (mPageFragment == null) {
            mPageFragment = new PageFragment();
            transactionCatalog.add(
                    R.id.fw_container, mPageFragment);
        } else {
            transactionCatalog.show(mPageFragment);
        }
        transactionCatalog.commitAllowingStateLoss();
        this.index = 1;
        setTabCheck(TAB_PAGE_CHECKED);
    }

    @Override
    public void onGotopagegout() {
        // Called through OrderFragment's listener; performs the same switch to the page tab as
        // onLogout.
        FragmentTransaction transactionCatalog = mFragmentManager.beginTransaction();
        hideFragments(transactionCatalog);
        if (mPageFragment == null) {
            mPageFragment = new PageFragment();
            transactionCatalog.add(
                    R.id.fw_container, mPageFragment);
        } else {
            transactionCatalog.show(mPageFragment);
        }
        transactionCatalog.commitAllowingStateLoss();
        this.index = 1;
        setTabCheck(TAB_PAGE_CHECKED);
    }

}
