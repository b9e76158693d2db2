/*
 * Shows the signed-in user's profile tab: name, phone and three coin balances read from the
 * locally saved user info, plus buttons that open the order, after-sale, comment, favorite,
 * address, coin-log and settings screens, start customer-service chat or share. The view fields
 * are bound in onViewCreated, then initData fills them from DataSaver when the activity is created
 * and again each time the fragment resumes. Pulling to refresh fetches user info from the server,
 * saves it, posts a refresh event over EventBus and repaints the same fields, so the saved copy is
 * what the screen always reads from.
 */
package com.mall.yougou.trade.ui.frag;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.utils.permission.PermissionXUtil;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.model.UserInfoResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.order.ExchangeOrderListActivity;
import com.mall.yougou.trade.ui.order.OrderListActivity;
import com.mall.yougou.trade.ui.user.AddressListActivity;
import com.mall.yougou.trade.ui.user.AfterSaleOrderListActivity;
import com.mall.yougou.trade.ui.user.FavoriteGoodsActivity;
import com.mall.yougou.trade.ui.user.SettingActivity;
import com.mall.yougou.trade.ui.user.UserCoinLogActivity;
import com.mall.yougou.trade.ui.user.UserCommentActivity;
import com.mall.yougou.trade.utils.EventBusData;
import com.mall.yougou.trade.utils.WechatUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

public class Tab5Fragment extends Fragment implements View.OnClickListener{

    // 刷新加载布局
    private SmartRefreshLayout refreshLayout;
    // 用户名
    private TextView tv_user_name;
    // 手机号码
    private TextView tv_user_phone;
    /**
     * Coin balance labels; besides showing values they are tap targets that open the coin log, the
     * same as coin_button.
     */
    private TextView tv_white_coin;
    private TextView tv_blue_coin;
    private TextView tv_you_coin;
    // 用户头像
    private ImageView iv_user_avatar;

    /**
     * Takes no arguments because the fragment keeps no bundle state; everything it shows comes
     * from DataSaver.
     */
    public static Tab5Fragment newInstance() {
        return new Tab5Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tab5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_user_phone = view.findViewById(R.id.tv_user_phone);
        tv_white_coin = view.findViewById(R.id.tv_white_coin);
        tv_blue_coin = view.findViewById(R.id.tv_blue_coin);
        tv_you_coin = view.findViewById(R.id.tv_you_coin);
        iv_user_avatar = view.findViewById(R.id.iv_user_avatar);

        // Only pull-to-refresh is used here, since the tab has no list to page through.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh());

        // Every clickable view registered below shares this fragment's onClick, which dispatches
        // on the view id.
        tv_white_coin.setOnClickListener(this);
        tv_blue_coin.setOnClickListener(this);
        tv_you_coin.setOnClickListener(this);

        view.findViewById(R.id.service_button).setOnClickListener(this);
        view.findViewById(R.id.setting_button).setOnClickListener(this);
        view.findViewById(R.id.order_button).setOnClickListener(this);
        view.findViewById(R.id.exchange_order_button).setOnClickListener(this);
        view.findViewById(R.id.after_sale_button).setOnClickListener(this);
        view.findViewById(R.id.comment_button).setOnClickListener(this);
        view.findViewById(R.id.favorite_button).setOnClickListener(this);
        view.findViewById(R.id.address_button).setOnClickListener(this);
        view.findViewById(R.id.coin_button).setOnClickListener(this);
        view.findViewById(R.id.share_button).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the fields once the host activity exists; onResume repeats the same fill, so data
        // saved by other screens shows up when the user comes back.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        UserInfoBean userInfo = DataSaver.getInstance(getContext()).getUserInfo();
        // With no saved user info, the fields simply keep whatever the layout defines.
        if (userInfo == null) {
            return;
        }

        // 初始化用户信息
        tv_user_name.setText(userInfo.real_name);
        tv_user_phone.setText(userInfo.phone);

        tv_white_coin.setText(userInfo.white_money);
        tv_blue_coin.setText(userInfo.blue_money);
        tv_you_coin.setText(userInfo.you_money);
    }

    private void onRefresh() {
        ShopApi.getUserInfo(new HttpCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp resp) {
                // 保存用户信息
                DataSaver.getInstance(getContext()).saveUserInfo(resp.data);

                // 通知用户信息更新
                EventBusData data = new EventBusData();
                data.code = EventBusData.CODE_REFRESH_USER_DATA;
                // Broadcasts CODE_REFRESH_USER_DATA so other screens subscribed to this event can
                // update their own user display.
                EventBus.getDefault().post(data);

                initData();
            }

            @Override
            public void onFinish() {
                // Ends the refresh animation that the pull gesture started.
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_button:
                // The permission check and chat helper need an activity, so a tap while detached
                // is ignored.
                if (getActivity() == null) {
                    return;
                }

                // The chat helper is created only inside the callback, after storage and
                // phone-state permissions are handled.
                PermissionXUtil.checkPermission(getActivity(), () -> {
                    KfStartHelper helper = new KfStartHelper(getActivity());
                    helper.closeLog();

                    UserInfoBean userInfo = DataSaver.getInstance(getActivity()).getUserInfo();
                    // 调用初始化接口
                    helper.initSdkChat("YOUR_KF_ACCESS_ID",
                            userInfo == null ? "匿名用户" : userInfo.real_name,
                                    userInfo == null ? "" : userInfo.uid);
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
                break;
            case R.id.setting_button:
                SettingActivity.launch(getActivity());
                break;
            case R.id.order_button:
                // 用户订单
                OrderListActivity.launch(getActivity(), true);
                break;
            case R.id.exchange_order_button:
                // 兑换订单
                ExchangeOrderListActivity.launch(getActivity());
                break;
            case R.id.after_sale_button:
                // 售后服务
                AfterSaleOrderListActivity.launch(getActivity());
                break;
            case R.id.comment_button:
                // 评价
                UserCommentActivity.launch(getActivity());
                break;
            case R.id.favorite_button:
                // 收藏
                FavoriteGoodsActivity.launch(getActivity());
                break;
            case R.id.address_button:
                // 地址管理
                AddressListActivity.launch(getActivity());
                break;
            // Four ids fall through to the same coin log screen, so the button and all three
            // balance labels behave alike.
            case R.id.coin_button:
            case R.id.tv_white_coin:
            case R.id.tv_blue_coin:
            case R.id.tv_you_coin:
                // 用户币
                UserCoinLogActivity.launch(getActivity());
                break;
            case R.id.share_button:
                WechatUtil.shareWithWeChat(getActivity());
                break;
        }
    }
}
