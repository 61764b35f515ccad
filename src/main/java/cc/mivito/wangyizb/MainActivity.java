/*
 * Hosts the main screen: three tab fragments switched by bottom radio buttons, plus a left sliding
 * menu with the user's name and avatar and links to settings, purchase, help, feedback, update,
 * about and logout. The tab widget is hidden, so onCheckedChanged is the only path that moves
 * between tabs, keyed by the tags in tabs. showUserInfo renders the cached Session user and is
 * re-run when UserSettings returns EDIT_USERINFO_RESULT. Logout goes through a confirmation
 * dialog, clears session and stored credentials, then replaces this screen with LoginActivity.
 */
package cc.mivito.wangyizb;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.mivito.wangyizb.base.BaseActivity;
import cc.mivito.wangyizb.base.WangyiApplication;
import cc.mivito.wangyizb.base.WebViewActivity;
import cc.mivito.wangyizb.http.URLConstants;
import cc.mivito.wangyizb.model.Session;
import cc.mivito.wangyizb.model.UCUser;
import cc.mivito.wangyizb.slidingmenu.SlidingMenu;
import cc.mivito.wangyizb.tabFragment.MediaFragment;
import cc.mivito.wangyizb.tabFragment.MessageFragment;
import cc.mivito.wangyizb.tabFragment.MyDeviceFragment;
import cc.mivito.wangyizb.user.AboutWyActivity;
import cc.mivito.wangyizb.user.BuyProductAndServiceActivity;
import cc.mivito.wangyizb.user.FeedBackActivity;
import cc.mivito.wangyizb.user.LoginActivity;
import cc.mivito.wangyizb.user.TipSettingActivity;
import cc.mivito.wangyizb.user.UpdateAppActivity;
import cc.mivito.wangyizb.user.UserSettings;
import cc.mivito.wangyizb.utils.HttpUtil;
import cc.mivito.wangyizb.utils.SharePreferenceUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    @ViewInject(android.R.id.tabhost)
    FragmentTabHost mTabHost;
    /**
     * 主界面底部radioButton
     */
    @ViewInject(R.id.RadioButton0)
    RadioButton radibutton0;
    @ViewInject(R.id.RadioButton1)
    RadioButton radibutton1;
    @ViewInject(R.id.RadioButton2)
    RadioButton radibutton2;
    @ViewInject(R.id.RadioButton3)
    RadioButton radibutton3;
    /**
     * 左边抽屉slidingMenu
     */
    @ViewInject(R.id.id_menu)
    public SlidingMenu slidingMenu;
    /**
     * Tags paired by index with the fragment classes in cls; both arrays must keep the same length
     * and order, since initViews adds tab i with tabs[i] and cls[i].
     */
    private String[] tabs = new String[]{"Tab1", "Tab2", "Tab3"};
    private Class<?>[] cls = new Class<?>[]{MyDeviceFragment.class, MediaFragment.class, MessageFragment.class};
    private int currentindex = 0;// 当前tab下标
    private TextView user_name;

    /**
     * Snapshot of Session.getUser(); refreshed only in initViews and onActivityResult, so other
     * changes to the session are not seen until one of those runs.
     */
    UCUser user;
    private ImageView usericonimage;
    /**
     * Used both as the request code in toUserSetting and as the result code checked in
     * onActivityResult, so UserSettings must return this exact value (128) for the header to
     * refresh.
     */
    public static final int EDIT_USERINFO_RESULT = 128;
    /**
     * Static flag set once the avatar or name was edited here; nothing in this class resets it.
     */
    public static boolean headerIsChanged = false;

    @Override
    protected void init() {
        layoutId = R.layout.activity_main;
        // When no cloud binding is stored (null or empty), asks the server for it via HttpUtil;
        // the result is handled outside this class.
        if (new SharePreferenceUtil(this).getBindCloud() == null || new SharePreferenceUtil(this).getBindCloud().equals(""))
            HttpUtil.getBindBaiduAccount(this);
    }

    @Override
    protected void initViews() {
        user = Session.getUser();
        usericonimage = (ImageView) findViewById(R.id.usericonimage);
        user_name = (TextView) findViewById(R.id.user_name);
        user_name.setSingleLine();
        user_name.setEllipsize(TextUtils.TruncateAt.END);
        // Requires mTabHost and the radio buttons to be already injected through @ViewInject;
        // setup must precede addTab, and fragments are placed into realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Indicators are hidden; the bottom radio buttons stand in for them.
        mTabHost.getTabWidget().setVisibility(View.GONE);
        for (int i = 0; i < tabs.length; i++) {
            mTabHost.addTab(mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]), cls[i], null);
        }
        // Starts on the first tab; currentindex is set again here in case the checked-change
        // listener has not yet been bound.
        radibutton0.setChecked(true);
        this.currentindex = 0;
    }

    /**
     * 选择点击
     */
    @OnCompoundButtonCheckedChange({R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton0})
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, which matters because the setChecked(false) calls below
        // fire this method again with isChecked false.
        if (isChecked) {
            // The buttons are cleared by hand so exactly one stays checked; re-checking buttonView
            // does not fire a new event because it is already checked.
            radibutton0.setChecked(false);
            radibutton1.setChecked(false);
            radibutton2.setChecked(false);
            radibutton3.setChecked(false);
            buttonView.setChecked(true);
            switch (buttonView.getId()) {
                case R.id.RadioButton0:
                    this.currentindex = 0;
                    mTabHost.setCurrentTabByTag(tabs[currentindex]);
                    // Only the first tab refreshes the menu header, e.g. returning from Tab3 to
                    // Tab1 redraws name and avatar.
                    showUserInfo();
                    break;
                case R.id.RadioButton1:
                    this.currentindex = 1;
                    mTabHost.setCurrentTabByTag(tabs[currentindex]);
                    break;
                case R.id.RadioButton2:
                    this.currentindex = 2;
                    mTabHost.setCurrentTabByTag(tabs[currentindex]);
                    break;
                default:
                    break;
            }

        }
    }

    private void showUserInfo() {
        user_name.setText(user.getNickname());
        if (user.getUserImageUrl() != null) {
            // The avatar URL can stay the same after an edit, so both caches are emptied to force
            // a fresh download instead of showing the old image.
            DiskCacheUtils.removeFromCache(user.getUserImageUrl(), ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(user.getUserImageUrl(), ImageLoader.getInstance().getMemoryCache());
        }
        // A null URL or a failed load shows the default head_user drawable.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_user)
                .showImageOnFail(R.drawable.head_user).build();
        ImageLoader.getInstance().displayImage(user.getUserImageUrl(), usericonimage, options, null);
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.edit_userInfo, R.id.tvBuy, R.id.tvSet, R.id.tvProblem, R.id.tvAdvice, R.id.tvSoftversion,
            R.id.tvAbout, R.id.tvLogout, R.id.right_view})
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.right_view:
                slidingMenu.closeMenu();
                break;
            case R.id.edit_userInfo:// 修改用户信息
                toUserSetting();
                break;
            case R.id.tvBuy:// 购买服务
                toBuy();
                break;
            case R.id.tvSet:// 设置
                startActivity(new Intent(this, TipSettingActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.tvProblem:// 问题
                toQuestion();
                break;
            case R.id.tvAdvice:// 意见反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.tvSoftversion:// 软件更新
                startActivity(new Intent(this, UpdateAppActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.tvAbout:// 关于网眼
                startActivity(new Intent(this, AboutWyActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.tvLogout:
                showEixtDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode, not requestCode; on a match the user is reread from Session so
        // the edited name and avatar appear.
        if (resultCode == EDIT_USERINFO_RESULT) {
            user = Session.getUser();
            showUserInfo();
            headerIsChanged = true;
        }
    }

    /**
     * 修改用户信息
     */
    private void toUserSetting() {
        Intent intent = new Intent(this, UserSettings.class);
        startActivityForResult(intent, EDIT_USERINFO_RESULT);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * 购买
     */
    private void toBuy() {
        Intent intent = new Intent(this, BuyProductAndServiceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * 问题
     */
    private void toQuestion() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "file:///android_asset/comProblem.html");
        intent.putExtra("title", getResources().getString(R.string.tv_problem));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * 退出登录
     */
    private void toExit() {
        // Every piece of login state is dropped before showing LoginActivity: the device list, the
        // session user, the stored access token and the cloud binding, so the next login starts
        // from empty.
        URLConstants.list = null;// 清空设备列表
        Session.setUser(null);
        SharePreferenceUtil sp = new SharePreferenceUtil(this);
        sp.setUserAccessToken(null);
        sp.setBindCloud(null);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back on the login screen cannot
        // return to it.
        finish();
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for Back, so Back is handled entirely below and super.onKeyDown is called
        // only for other keys.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When fromStroll is set, Back just closes this screen; otherwise it first closes an
            // open menu and only on a second press calls the inherited exit().
            if (WangyiApplication.fromStroll) {
                finish();
            } else {
                if (slidingMenu.isOpen()) {
                    slidingMenu.closeMenu();
                } else {
                    this.exit();// 退出程序
                }
            }

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void showEixtDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_text_only, null);
        // The dialog uses the shared text-only layout; its cancel, ok and message views are
        // relabelled below for the logout question.
        final Dialog dialog = new Dialog(this, R.style.noAnimaDialog);
        dialog.setContentView(dialogView);
        // 设置该界面外的点击事件不返回
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setText("暂不退出");
        cancel.setTextColor(getResources().getColor(R.color.grey));
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        ok.setText("继续退出");
        ok.setTextColor(getResources().getColor(R.color.text_green));
        TextView title = (TextView) dialogView.findViewById(R.id.tv_info);
        title.setText(getResources().getString(R.string.eixt_dialog));
        title.setTextColor(getResources().getColor(R.color.exit_dialog_color));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before toExit finishes the activity, so the dialog window is not left
                // attached to a finished activity.
                dialog.dismiss();
                toExit();
            }
        });
        dialog.show();
    }
}
